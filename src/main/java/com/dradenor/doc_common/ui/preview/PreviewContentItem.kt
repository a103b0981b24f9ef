/*
 * Adapts a lazy-list item slot into a page thumbnail render. The page list, count and callbacks
 * are captured once, so each call only supplies the index.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dradenor.doc_common.data.ImageBean

internal class PreviewContentItem(private val imageBeans: List<ImageBean>, private val itemCount: Int, private val previewImage: (Int) -> Unit, private val navigateToSelect: (Int) -> Unit) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        showPageThumbnails(index, imageBeans, itemCount, previewImage, navigateToSelect)
    }
}
