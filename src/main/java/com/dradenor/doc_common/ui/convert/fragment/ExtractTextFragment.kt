/*
 * Runs an extract-text conversion as soon as the view is created and shows the result in a web
 * view preview once the holder has a task for this type. It also asks the preview's script for the
 * current page index, either to show that index in a toast or to copy that page's extracted text.
 * The reload flag is set from outside and makes the next onResume restart the conversion once.
 */
package com.dradenor.doc_common.ui.convert.fragment

import android.os.Bundle
import android.view.View

import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ExtractTextTask
import com.dradenor.doc_common.util.Clipboard
import com.dradenor.doc_common.util.DocConsts

import toast.ToastUtils

class ExtractTextFragment : TypeFragment() {

    private var needsReload = false

    override val convertType = ConvertType.EXTRACT_TEXT

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        observeConvertState()
        startConvert()
    }

    fun setReloadOnResume(reload: Boolean) {
        needsReload = reload
    }

    override fun onResume() {
        super.onResume()
        if (needsReload) {
            // The flag is cleared before restarting, so the conversion runs again only once for
            // each time the flag is set.
            needsReload = false
            startConvert()
        }
    }

    fun getPreviewUrl() = "zyb://dx-tools/page/characterPreview/index?KdzyHideTitle=1"

    override fun showResultView() {
        super.showResultView()
        // The preview loads only when ConvertTaskHolder has a task for this conversion type.
        if (ConvertTaskHolder.findTask(convertType) != null) {
            getBinding()?.webView?.loadUrl(getPreviewUrl())
        }
    }

    fun requestCurrentPage() {
        getBinding()?.webView?.evaluateJavascript("javascript:window.characterPreview_getCurPageIndex()") {
            // A script result that is not a plain integer, such as null, ends the callback
            // silently.
            val pageIndex = it.toIntOrNull() ?: return@evaluateJavascript
            ToastUtils.showToast(DocConsts.toastCurrentPage(pageIndex))
        }
    }

    fun copyCurrentPageText() {
        val task = ConvertTaskHolder.findTask(convertType) as? ExtractTextTask ?: return
        getBinding()?.webView?.evaluateJavascript("javascript:window.characterPreview_getCurPageIndex()") {
            val pageIndex = it.toIntOrNull() ?: return@evaluateJavascript
            // page index from the preview is 1-based
            val text = task.getTexts().getOrNull(pageIndex - 1) ?: return@evaluateJavascript
            if (Clipboard.copyText(activity, text)) {
                ToastUtils.show("复制成功")
            }
        }
    }
}
