/*
 * Shows a shared web page in a transparent full-screen activity, using the page presenter that
 * ShareWebActivityFactory supplies. createWebView builds a NestedHomeWebView, makes it and its
 * system view transparent and adds it to the content layout. onCreate adjusts for the keyboard
 * when the URL asks for it, clears the layout backgrounds and routes load errors to
 * onReceivedError. A load error shows a toast and closes the page. Every finish returns RESULT_OK
 * with a dismissed flag and no exit animation.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.chooser.utils.ChooserUtils
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import com.syronix.common.web.WebResourceError
import com.syronix.common.web.WebResourceRequest
import com.syronix.common.web.WebView
import com.syronix.page.activity.BaseCacheHybridActivity
import com.syronix.widget.CacheHybridWebView

import java.util.Locale

import toast.ToastUtils

import presenter.PresenterProvider

class ShareWebActivity : BaseHybridActivity() {
    companion object {
        @JvmStatic
        fun onReceivedError(
            activity: ShareWebActivity,
            view: WebView?,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            "onPageFinished:isReceivedError：${error.errorCode}"
            // After the retry toast, finish() goes through this class's override, so the caller
            // still gets the dismissed result.
            ToastUtils.showToast("网络不好，请重新点击")
            activity.finish()
        }

        @JvmStatic
        fun createIntent(context: Context, url: String?): Intent {
            val builder =
                BaseCacheHybridActivity.Builder(context, ShareWebActivity::class.java)
            // A null url is passed to the builder unchanged.
            builder.setUrl(url)
            return builder.build()
        }
    }

    /**
     * The factory returns a ChooserPresenter as this page's presenter.
     */
    override fun createPresenter(): PresenterProvider = ShareWebActivityFactory()

    override fun createWebView(): CacheHybridWebView {
        // Unlike FullWebTransActivity, this view gets no X5 flag and no WebViewHelper setup.
        val webView = NestedHomeWebView(this@ShareWebActivity)
        webView.systemWebView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_NONE, null)
        }
        webView.containerName = ShareWebActivity::class.java.name
        webView.containerCreateTime = SystemClock.elapsedRealtime()
        webView.apply {
            setBackgroundColor(Color.TRANSPARENT)
            background.alpha = 0
            setLayerType(View.LAYER_TYPE_NONE, null)
        }
        containerView.findViewById<RelativeLayout>(R.id.core_hybrid_content_layout).addView(
            webView,
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        return webView
    }

    override fun isFullScreenMode() = true

    override fun isTransparentBackground() = true

    override fun isSwipeBackEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkSupportKeyBoard()
        findViewById<View>(R.id.core_hybrid_root_view).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_NONE, null)
        }

        findViewById<View>(R.id.core_hybrid_content_layout).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_NONE, null)
        }
        setProgressVisible(false)
        // If webView is null, no listener is installed and load errors do not close the page.
        webView?.setiReceivedErrorListener { view, request, error ->
            onReceivedError(this, view, request, error)
        }
    }

    private fun checkSupportKeyBoard() {
        val args = hybridParamsInfo
        // A null hybridParamsInfo or a null inputUrl skips the keyboard adjustment.
        if (args != null) {
            val queryParams: String? = args.inputUrl
            // Both sides are lowercased, so case is ignored: "a?supportkeyboard=1" matches. It is
            // a substring test, so "SupportKeyBoard=10" matches too.
            if (queryParams != null && queryParams.lowercase(Locale.getDefault())
                    .contains("SupportKeyBoard=1".lowercase(Locale.getDefault()))
            ) {
                ChooserUtils.adjustForKeyboard(this)
            }
        }
    }

    override fun finish() {
        val intent = Intent()
        // The caller can read "dismissed" from the result to learn the page was closed.
        intent.putExtra("dismissed", true)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
        // Passing zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0)
    }
}
