/*
 * Tap handler that ignores the offset and previews the left image of row index. For example, row 3
 * opens position 6.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.ui.geometry.Offset

/**
 * describe：图片左
 */
class ImageItemLeftPreview(
    private val previewImage: (Int) -> Unit,
    private val index: Int
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // 每行两张图，左侧图片位置为偶数
        previewImage.invoke(index * 2)
    }
}
