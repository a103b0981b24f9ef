/*
 * Runs PDF export only on a true result: on success it hands the output to system sharing and
 * shows a saved toast, otherwise a retry toast.
 */
package com.dradenor.doc_common.ui.convert.export

import android.content.Context
import toast.ToastUtils

internal class PdfExportCallback(private val model: ExportViewModel, private val context: Context) : (Boolean) -> Unit {
    override fun invoke(b: Boolean) {
        if(b){
            model.exportPDF({
                model.systemShareWord(context, it)
                ToastUtils.showContent("PDF已下载到手机")
            }, {
                ToastUtils.showContent("保存失败请重试")
            })
        }
    }

}
