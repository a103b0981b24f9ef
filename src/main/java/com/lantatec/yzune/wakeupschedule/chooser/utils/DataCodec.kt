package com.lantatec.yzune.wakeupschedule.chooser.utils

import config.HostConfig

/** How the app reads the data its pages hand it. */
class DataCodec private constructor() {

    /**
     * A file path a page gives relative to the app's host ("/dxapp/...") becomes a full URL on that
     * host; a full URL stays as it is.
     */
    fun transformPath(path: String?): String? {
        // Null, empty and paths not starting with "/" come back unchanged. "/dxapp/a.png" becomes
        // the host followed by "/dxapp/a.png".
        if (path.isNullOrEmpty() || !path.startsWith("/")) return path
        return HostConfig.getHost("") + path
    }

    companion object {
        private val instance = DataCodec()

        @JvmStatic
        fun instance(): DataCodec = instance
    }
}
