/*
 * Takes the exported file's path and passes it, with the stored context, to the model's system
 * share before the toast runs, so an exception thrown by the share step skips the toast.
 */
package com.dradenor.doc_common.ui.preview

import android.content.Context
import toast.ToastUtils

/** PDF导出成功：交给 model 处理并提示。 */
internal class PdfDownloadSuccessCallback(
    private val model: RecordPreviewModel,
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(path: String) {
        model.systemShareDoc(context, path)
        ToastUtils.show("PDF已下载到手机")
    }
}
