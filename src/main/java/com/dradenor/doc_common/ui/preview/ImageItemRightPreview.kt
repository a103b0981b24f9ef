/*
 * Tap handler that ignores the offset and previews the right image of row index. For example, row
 * 3 opens position 7.
 */
package com.dradenor.doc_common.ui.preview

import androidx.compose.ui.geometry.Offset

/**
 * describe：图片右
 */
class ImageItemRightPreview(
    private val previewImage: (Int) -> Unit,
    private val index: Int
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        // 每行两张图，右侧图片位置为奇数
        previewImage.invoke(index * 2 + 1)
    }
}
