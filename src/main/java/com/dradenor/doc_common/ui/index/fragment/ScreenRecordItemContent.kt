/*
 * Builds a lazy-list item for the screen-record entry. It shows a ScanEmptyAnimItem with the
 * provider's screen-record icon, a title and a subtitle, and a ScreenRecordClick whose export runs
 * only when the Context is an Activity.
 */
package com.dradenor.doc_common.ui.index.fragment

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dradenor.doc_common.export.ZybDocCommon

@Suppress("FunctionName")
class ScreenRecordItemContent(private val context: Context): @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The 246 dp Box height is the same as in the extract-text and office items, so all three
        // cards share one height.
        Box(modifier = Modifier.height(246.dp)){
            ScanEmptyAnimItem(
                ZybDocCommon.getProvider().getScreenRecordIcon(),
                "记录屏幕",
                "多种屏幕随拍，智能提取排版",
                ScreenRecordClick(context)
            )
        }
    }
}
