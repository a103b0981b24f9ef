/*
 * Builds a lazy-list item for the extract-text entry. It places a ScanEmptyAnimItem inside a
 * fixed-height Box, passing the provider's extract-text icon, a title, a subtitle and an
 * ExtractTextClick that holds the same Context.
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
class ExtractTextItemContent(private val context: Context) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The 246 dp height matches the office and screen-record items, so these cards line up
        // when shown together.
        Box(modifier = Modifier.height(246.dp)){
            ScanEmptyAnimItem(
                ZybDocCommon.getProvider().getExtractTextIcon(),
                "提取文字",
                "手写/屏幕文本，精准高速识别",
                ExtractTextClick(context)
            )
        }
    }
}
