/*
 * After each page load, reads the supportZoom query parameter from the page URL. When it is
 * present, sets the WebView's zoom settings and injects a script that resets the viewport meta
 * tag.
 */
package com.dradenor.doc_common.ui.convert.fragment

import android.net.Uri
import com.baidu.homework.common.ui.widget.HybridWebView
import com.syronix.common.web.WebView

class WebZoomListener : HybridWebView.PageStatusAdapter() {
    override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        val webViewSetting = webView?.settings
        val param = "supportZoom"
        val supportZoom = Uri.parse(url).getQueryParameter(param)
        if (webView != null && webViewSetting != null && supportZoom != null) {
            // Only "1" enables zoom; any other value disables it, and the on-screen zoom controls
            // stay hidden.
            val support = supportZoom == "1"
            webViewSetting.setSupportZoom(support)
            webViewSetting.setBuiltInZoomControls(support)
            webViewSetting.setDisplayZoomControls(false)
            webView.loadUrl("javascript:document.querySelector('meta[name=viewport]').setAttribute('content', 'width=device-width, initial-scale=1, minimum-scale=1, viewport-fit=cover');")
        }
    }
}
