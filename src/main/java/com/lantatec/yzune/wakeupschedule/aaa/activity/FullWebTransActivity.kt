/*
 * Hosts a web page in a transparent activity that fills the window. createIntent packs the URL
 * into an intent through the hybrid builder. createWebView builds a transparent CacheHybridWebView
 * and adds it to the content layout. onCreate makes the status bar transparent, clears the root
 * and content backgrounds, hides progress and logs an analytics event.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout

import com.lantatec.yzune.wakeupschedule.R
import com.syronix.page.activity.BaseCacheHybridActivity
import com.syronix.widget.CacheHybridWebView

import tracking.EventTracker as Analytics

import webview.WebViewHelper

/**
 * 透明背景显示web内容，全屏显示
 */
class FullWebTransActivity : BaseHybridActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context, url: String): Intent {
            // The builder stores the URL, and the intent it builds targets this class.
            val builder = BaseCacheHybridActivity.Builder(
                context,
                FullWebTransActivity::class.java
            )
            builder.setUrl(url)
            return builder.build()
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun createWebView(): CacheHybridWebView {
        // hybridParamsInfo.isX5Kit is passed to the web view constructor unchanged.
        val webView = CacheHybridWebView(this, hybridParamsInfo.isX5Kit)
        WebViewHelper.initWebView(webView, 1)
        // Both the inner system web view and its wrapper are made transparent with layers off, so
        // nothing opaque sits between the page and the window.
        webView.systemWebView.setBackgroundColor(Color.TRANSPARENT)
        webView.systemWebView.setLayerType(View.LAYER_TYPE_NONE, null)
        webView.containerName = FullWebTransActivity::class.java.name
        // elapsedRealtime is monotonic, so this creation time is not shifted by wall-clock
        // changes.
        webView.containerCreateTime = SystemClock.elapsedRealtime()
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.background.alpha = 0
        webView.setLayerType(View.LAYER_TYPE_NONE, null)
        // containerView must already hold this layout; if findViewById returned null, the addView
        // call below would throw.
        val parent = containerView.findViewById<RelativeLayout>(R.id.core_hybrid_content_layout)
        parent.addView(webView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        return webView
    }

    override fun isFullScreenMode() = false

    fun setFullScreenFlags() {
        // The bits are ORed into the current visibility, so flags already set are kept.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or 0x500
        // Translucent status is cleared and system bar background drawing is enabled, which
        // statusBarColor needs before it takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun isTransparentBackground() = true

    override fun isSwipeBackEnabled() = true

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super, so the custom animation replaces the default transition for this
        // close.
        overridePendingTransition(R.anim.common_translate_half_alpha_in, R.anim.common_translate_half_alpha_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreenFlags()
        window.decorView.setPadding(0, 0, 0, 0)
        window.setLayout(-1, -1)

        // The root and content layouts are also cleared, because an opaque background on either
        // would hide the transparent page.
        findViewById<View>(R.id.core_hybrid_root_view).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_NONE, null)
        }

        findViewById<View>(R.id.core_hybrid_content_layout).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setLayerType(View.LAYER_TYPE_NONE, null)
        }
        // The progress indicator is turned off for this page.
        setProgressVisible(false)
        Analytics.onEvent("JEM_064")
    }

}
