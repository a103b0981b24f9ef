/*
 * Builds the share card from a title and four click handlers, one each for WeChat, QQ, DingTalk
 * and system sharing.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.widget.ShareCard
import kotlin.jvm.internal.Ref

class ShareCardItemContent(
    private val model: ExportViewModel,
    private val context: Context,
    private val from: String,
    private val datatype: Ref.ObjectRef<String>
) {
    /**
     * The arguments are positional, so their order must match ShareCard's parameter order. All
     * four actions get the same model, context, from and datatype holder. They differ only in the
     * ShareType and tracking code they send.
     */
    @Composable
    operator fun invoke() = ShareCard(
        stringResource(R.string.doc_share_file),
        ShareWeChatAction(
            model,
            context,
            from,
            datatype
        ),
        ShareQqAction(model, context, from, datatype),
        ShareDingTalkAction(
            model,
            context,
            from,
            datatype
        ),
        ShareSystemAction(
            model,
            context,
            from,
            datatype
        )
    )
}
