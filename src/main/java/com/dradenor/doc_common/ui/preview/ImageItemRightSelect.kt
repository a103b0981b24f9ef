/*
 * Tap handler that ignores the offset and passes the right bean's imageId, fixed at construction,
 * to navigateToSelect.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.ui.geometry.Offset
import com.dradenor.doc_common.data.ImageBean

/**
 * describe：选中右侧图片
 */
class ImageItemRightSelect(
    private val navigateToSelect: (String) -> Unit,
    private val rightImageBean: ImageBean
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        navigateToSelect.invoke(rightImageBean.imageId)
    }
}
