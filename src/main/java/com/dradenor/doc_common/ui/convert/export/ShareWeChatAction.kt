/*
 * Click handler that asks the view model to share with ShareType.WE_CHAT, then logs the share
 * event with shareType "1".
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import com.dradenor.doc_common.export.ShareType
import kotlin.jvm.internal.Ref
import tracking.EventTracker

class ShareWeChatAction(
    private val model: ExportViewModel,
    private val context: Context,
    private val from: String,
    private val datatype: Ref.ObjectRef<String>
) : () -> Unit {
    override fun invoke() {
        // The event is logged only after share returns; if share throws, nothing is tracked.
        model.share(context, ShareType.WE_CHAT)
        // 分享
        EventTracker.track("HTT_049", "from", from, "datatype", datatype.element, "shareType", "1")
    }
}
