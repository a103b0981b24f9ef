/*
 * A network error listener for the rename request that records a tracking event with apiResult
 * "0".
 */
package com.dradenor.doc_common.ui.convert.export

import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import tracking.EventTracker

/**
 * 重命名错误回调
 */
class RenameErrorCallback : Net.ErrorListener() {
    
    override fun onErrorResponse(netError: NetError) {
        // runCatching stops a tracker exception from escaping the network callback.
        runCatching {
            EventTracker.track("rename", "apiResult", "0")
        }
    }
}
