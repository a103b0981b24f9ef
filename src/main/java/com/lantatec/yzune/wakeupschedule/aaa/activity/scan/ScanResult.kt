package com.lantatec.yzune.wakeupschedule.aaa.activity.scan

import android.net.Uri

/** What a scanned code holds: a shared timetable's link, another web page, or nothing the app reads. */
sealed class ScanResult {
    data class ScheduleResult(val url: String, val type: Int) : ScanResult()
    data class HybridResult(val url: String) : ScanResult()
    object UnknownResult : ScanResult()

    companion object {
        /** A shared timetable of the share_schedule v2 service (read with its key). */
        const val TYPE_SHARE_V2 = 2
        private const val SHARE_V2_PATH = "/share_schedule/getv2"

        fun parse(text: String?): ScanResult {
            // Null becomes empty text, which has no scheme and so parses to UnknownResult.
            val url = text?.trim().orEmpty()
            val uri = Uri.parse(url)
            if (uri.scheme != "http" && uri.scheme != "https" || uri.host.isNullOrEmpty()) return UnknownResult
            // The path must match exactly, so a trailing slash makes the link a plain web page.
            if (uri.path == SHARE_V2_PATH) {
                // A share link without a key cannot be read, so it is not opened as a web page
                // either.
                return if (uri.getQueryParameter("key").isNullOrEmpty()) UnknownResult else ScheduleResult(url, TYPE_SHARE_V2)
            }
            return HybridResult(url)
        }
    }
}
