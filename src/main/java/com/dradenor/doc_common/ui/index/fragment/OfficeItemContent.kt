/*
 * Builds a lazy-list item for the Office conversion entry. It fills a ScanEmptyAnimItem with the
 * provider's office icon, a title and a subtitle, and passes a ConvertOfficeClick built from the
 * stored Context.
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
class OfficeItemContent(private val context: Context) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // This uses the same 246 dp Box height as the other index cards in this package, so the
        // row heights stay consistent.
        Box(modifier = Modifier.height(246.dp)){
            ScanEmptyAnimItem(
                ZybDocCommon.getProvider().getOfficeIcon(),
                "转Office",
                "还原排版，多格式免费导入",
                ConvertOfficeClick(context)
            )
        }
    }
}
