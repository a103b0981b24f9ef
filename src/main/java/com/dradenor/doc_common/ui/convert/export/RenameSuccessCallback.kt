/*
 * A network success listener for the rename request: onResponse hands off to a helper that records
 * a tracking event with apiResult "1" and does not read the response.
 */
package com.dradenor.doc_common.ui.convert.export

import com.baidu.homework.common.net.Net
import com.dradenor.doc_common.common.model.net.v1.DxappDocconvertRename
import tracking.EventTracker

/**
 * 重命名成功回调
 */
class RenameSuccessCallback : Net.SuccessListener<DxappDocconvertRename>() {
    
    override fun onResponse(collectDel: DxappDocconvertRename) {
        handleRenameSuccess(collectDel)
    }
    
    private fun handleRenameSuccess(response: DxappDocconvertRename) {
        // Any tracker exception is swallowed, so it cannot propagate out of the listener.
        runCatching {
            EventTracker.track("rename", "apiResult", "1")
        }
    }
}
