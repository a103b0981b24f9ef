/*
 * Shows a study home page in a web view that is built in code and stretched over the fragment's
 * constraint-layout root. onCreateView inflates the root and creates the web view. Both the
 * delayed call in setup and the lazy-load callback ask for the page, and the urlLoaded flag lets
 * only the first request load it for each view. Visibility changes are passed to the page through
 * a JavaScript callback, and a dead render process triggers up to three reloads.
 */
package com.lantatec.yzune.wakeupschedule.learn

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.lantatec.yzune.wakeupschedule.LazyLoadBaseFragment
import com.lantatec.yzune.wakeupschedule.R
import display.DensityUtil as StatusBarUtils
import com.lantatec.yzune.wakeupschedule.ext.DimensionExt
import com.lantatec.yzune.wakeupschedule.ext.PageRootProvider
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import com.syronix.common.web.RenderProcessGoneDetail
import com.syronix.common.web.WebView
import appcontext.AppContextHolder
import tracking.EventTracker as Analytics
import display.DensityUtil as ScreenUtils

class StudyHomeFragment : LazyLoadBaseFragment(), PageRootProvider {

    private lateinit var rootView: View
    private var webView: NestedHomeWebView? = null
    /**
     * Counts reloads done after render-process loss; the listener stops reloading once it reaches
     * three.
     */
    private var reloadCount = 0
    /**
     * Set by loadHomePage so a second request does nothing; onDestroyView clears it so a recreated
     * view loads the page again.
     */
    private var urlLoaded = false

    override fun getRootView(): View = rootView

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadHomePage()
    }

    override fun onInvisible() {
        super.onInvisible()
        notifyPageVisibility(false)
    }

    override fun onVisible() {
        super.onVisible()
        notifyPageVisibility(true)
        Analytics.trackEvent("JSE_001")
    }

    fun notifyPageVisibility(visible: Boolean) {
        // Skips sending while the fragment is being removed or is detached.
        if (isRemoving || isDetached) return
        // The flag goes in as a quoted string ('true' or 'false'), and the call happens only if
        // the page defines fePageVisible.
        val script = """
            javascript:if(window&&window.fePageVisible){window.fePageVisible('$visible')};
        """.trimIndent()
        webView?.evaluateJavascript(script) { result ->
        }
    }

    fun initWebView() {
        val context = requireContext()
        val wv = NestedHomeWebView(context)
        webView = wv
        // The cast requires fragment_study_nest to have a ConstraintLayout root; any other root
        // type throws here.
        val root = rootView as ConstraintLayout

        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        )
        lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        root.addView(wv, lp)

        // Keeps the page above the navigation bar: the bottom margin is the bar's bottom inset
        // plus DEFAULT_PADDING passed through dpToPx.
        ViewCompat.setOnApplyWindowInsetsListener(wv) { view, insets ->
            val navBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            (view.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                navBarHeight + DimensionExt.dpToPx(DEFAULT_PADDING)
            // Assigning the same params back makes the view apply the changed margin.
            view.layoutParams = view.layoutParams
            insets
        }

        setupWebView()
    }

    private fun setupWebView() {
        val wv = webView ?: return

        wv.setBackgroundColor(Color.TRANSPARENT)
        val systemWebView = wv.getSystemWebView()

        systemWebView?.setBackgroundColor(Color.TRANSPARENT)

        systemWebView?.isNestedScrollingEnabled = true
        systemWebView?.overScrollMode = View.OVER_SCROLL_NEVER
        systemWebView?.isHorizontalScrollBarEnabled = false
        systemWebView?.isVerticalScrollBarEnabled = false

        // Reload the page (at most three times) when the render process dies.
        wv.setRenderProcessListener { view: WebView, detail: RenderProcessGoneDetail ->
            if (reloadCount < 3) {
                wv.postDelayed({ wv.reload() }, 200)
                reloadCount++
            }
            true
        }

        // Loads after 500 ms. If onLazyLoad has already loaded the page, the urlLoaded guard turns
        // this call into a no-op.
        wv.postDelayed({ loadHomePage() }, 500)
    }

    fun loadHomePage() {
        if (urlLoaded) return
        urlLoaded = true
        webView?.loadUrl(buildHomeUrl())
    }

    private fun buildHomeUrl(): String {
        val base = BASE_URL
        // A URL that already carries the parameter is returned unchanged so it is not added twice.
        if (base.contains("statusBarHeight=")) {
            return base
        }

        // The status bar height is read in pixels and converted to dp for the page.
        val statusBarHeight = StatusBarUtils.pxToDp(
            AppContextHolder.getContext(),
            ScreenUtils.getStatusBarHeight(AppContextHolder.getContext())
        )
        val statusBarParam = "statusBarHeight=$statusBarHeight"
        // BASE_URL already has a query, so the parameter is joined with '&', giving for example
        // "...ZybEnableKeyboardResize=0&statusBarHeight=24" when the height is 24.
        return when {
            base.contains("?") -> "$base&$statusBarParam"
            else -> "$base?$statusBarParam"
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView =  inflater.inflate(R.layout.fragment_study_nest, container, false)
        initWebView()
        return rootView
    }

    override fun onDestroyView() {
        // The web view is destroyed and dropped, so later visibility calls and loads reach no web
        // view until onCreateView builds a new one.
        webView?.destroy()
        webView = null
        urlLoaded = false
        super.onDestroyView()
    }


    companion object {
        /**
         * Space in dp added below the navigation bar inset in the web view's bottom margin.
         */
        private const val DEFAULT_PADDING = 44
        private const val BASE_URL =
            "zyb://wakeup-core/page/pages/studyHome/index?KdzyHideTitle=1&staBarFull=1&ZybScreenFull=1&hideLoading=1&logoLoading=1&canScrollBouncing=1&ZybEnableKeyboardResize=0"
    }
}
