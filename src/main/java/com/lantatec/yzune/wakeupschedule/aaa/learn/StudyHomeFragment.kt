/*
 * Lazily builds a WebView that fills the fragment's ConstraintLayout root and loads a fixed in-app
 * page with the status bar height added to its query. onCreateView sets rootView first, then
 * lazyLoad adds the view, keeps its bottom margin in step with window insets, and configures and
 * loads it. Visibility changes reach the page through a JavaScript call. onDestroyView destroys
 * the WebView and clears the reference, after which visibility updates, reloads and result
 * forwarding do nothing.
 */
package com.lantatec.yzune.wakeupschedule.aaa.learn

import android.content.Intent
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
import display.DensityUtil as UnitConverter
import display.DensityUtil as DimenConverter
import com.lantatec.yzune.wakeupschedule.ext.RootViewProvider
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import com.syronix.common.web.RenderProcessGoneDetail
import com.syronix.common.web.WebView
import display.DensityUtil as StatusBarHelper
import appcontext.AppContextHolder
import tracking.EventTracker as Analytics

class StudyHomeFragment : LazyLoadBaseFragment(), RootViewProvider {

    private var webView: NestedHomeWebView? = null
    private var reloadCount = 0

    private fun buildUrl(): String {
        var url: String = "zyb://wakeup-core/page/pages/studyHome/index?KdzyHideTitle=1&staBarFull=1&ZybScreenFull=1&hideLoading=1&logoLoading=1&canScrollBouncing=1&ZybEnableKeyboardResize=0"
        if (url.contains("statusBarHeight=")) return url
        // The height is passed to the page in the units pxToDp returns, not in raw pixels.
        val statusBarHeight = "statusBarHeight=${
            UnitConverter.pxToDp(
                AppContextHolder.getContext(),
                StatusBarHelper.getStatusBarHeight(AppContextHolder.getContext())
            )
        }"
        // The base URL already has a query, so the parameter is joined with '&'.
        url = if (url.contains("?")) "$url&$statusBarHeight" else "$url?$statusBarHeight"
        return url
    }

    private fun setupWebView() {
        // Does nothing until lazyLoad has created the WebView.
        val wv = webView ?: return

        wv.setBackgroundColor(Color.TRANSPARENT)
        // Both the wrapper and its inner systemWebView are made transparent.
        wv.systemWebView?.setBackgroundColor(Color.TRANSPARENT)
        wv.systemWebView?.isNestedScrollingEnabled = true
        wv.systemWebView?.overScrollMode = View.OVER_SCROLL_NEVER
        wv.systemWebView?.isHorizontalScrollBarEnabled = false
        wv.systemWebView?.isVerticalScrollBarEnabled = false

        wv.loadUrl(buildUrl())

        // Reload a few times when the renderer process dies
        wv.setRenderProcessListener { _: WebView?, _: RenderProcessGoneDetail? ->
            if (reloadCount < 3) {
                // Each reload is posted 200 ms later; the counter is never reset for this fragment
                // instance, so at most three such reloads happen.
                wv.postDelayed({ reloadWebView(wv) }, 200)
                reloadCount++
            }
            true
        }
    }

    /**
     * Assigned in onCreateView; lazyLoad casts it to ConstraintLayout, so the layout's root must
     * be one.
     */
    override lateinit var rootView: View

    override fun lazyLoad() {
        val wv = NestedHomeWebView(requireContext()).also { webView = it }
        (rootView as ConstraintLayout).addView(wv, ConstraintLayout.LayoutParams(0, 0).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })

        ViewCompat.setOnApplyWindowInsetsListener(wv) { v, insets ->
            val navBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val params = v.layoutParams as ConstraintLayout.LayoutParams
            // Margin is 0 only when a ScheduleActivity reports its bottom nav hidden; otherwise,
            // including in any other activity, it is the navigation bar inset plus 44 dp.
            params.bottomMargin = if ((activity as? ScheduleActivity)?.isBottomNavHidden() == true) {
                0
            } else {
                navBottom + DimenConverter.dpToPx(44)
            }
            v.layoutParams = params
            // Insets are returned unconsumed, so other views still receive them.
            insets
        }

        // Must follow the assignment of webView above, or setupWebView returns early.
        setupWebView()
    }

    override fun onVisible() {
        super.onVisible()
        updatePageVisible(true)
        Analytics.onEvent("JSE_001")
    }

    override fun onInvisible() {
        super.onInvisible()
        updatePageVisible(false)
    }

    fun updatePageVisible(visible: Boolean) {
        if (isRemoving || isDetached) return
        // The flag reaches the page as the string 'true' or 'false', and the call only runs if the
        // page defines fePageVisible.
        webView?.evaluateJavascript(
            """
            javascript:if(window&&window.fePageVisible){window.fePageVisible('$visible')};
        """.trimIndent(),
        ) { results -> onJsResult(results) }
    }

    private fun onJsResult(results: String) {

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_study_home, container, false).also {
        rootView = it
    }

    override fun onDestroyView() {
        // The WebView is destroyed before super.onDestroyView.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object

    /** Hands the page the result of an activity that one of its calls started. */
    fun onPageResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        webView?.handleOnActivityResult(requestCode, resultCode, data) ?: false

    /** Loads the page again (e.g. after a login). */
    fun reload() {
        webView?.let { reloadWebView(it) }
    }

    /**
     * Used both by the renderer-death listener and by reload; calls made through reload do not
     * count toward the three retries.
     */
    private fun reloadWebView(wv: NestedHomeWebView) {
        wv.reload()
    }
}
