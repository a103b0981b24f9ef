/*
 * Shows one fixed save-failed toast for any throwable and ignores the error's details.
 */
package com.dradenor.doc_common.ui.preview

import toast.ToastUtils

internal object PdfDownloadFailureCallback : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        ToastUtils.show("保存失败请重试")
    }
}
