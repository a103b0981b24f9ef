/*
 * Copies each existing image file to the album, shows a success or failure toast, and always
 * closes the waiting dialog.
 */
package com.dradenor.doc_common.ui.preview

import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.util.AlbumUtil
import java.io.File
import kotlinx.coroutines.flow.update
import toast.ToastUtils

/**
 * 保存到相册
 */
fun saveToAlbumTask(
    imageBeans: List<ImageBean>,
    model: RecordPreviewModel,
) {
    try {
        imageBeans.forEachIndexed { index, imageBean ->
            val file = File(imageBean.resolvePath())
            if (file.exists()) {
                // index is the list position, so files that are skipped because they are missing
                // still advance it.
                AlbumUtil.saveImage(index, file)
            }
        }
        ToastUtils.show("图片保存成功")
    } catch (e: Exception) {
        ToastUtils.show("图片保存失败")
        e.printStackTrace()
    } finally {
        model.uiStateFlow.update { it.copy(showImageWaitingDialog = false) }
    }
}
