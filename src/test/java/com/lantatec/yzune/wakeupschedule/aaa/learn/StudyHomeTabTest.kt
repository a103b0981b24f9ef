/*
 * Opens the study tab of the launcher activity and checks that its `NestedHomeWebView` loads the
 * study page. It then calls the `openBrowser` action through the view's JavaScript bridge, as the
 * page would, and expects the activity to start a view intent for the given URL.
 */
package com.lantatec.yzune.wakeupschedule.aaa.learn

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The study tab of the main screen is a web page whose calls reach the app's actions. */
@RunWith(RobolectricTestRunner::class)
class StudyHomeTabTest {
    @Test
    fun studyTabShowsItsPageAndRunsItsCalls() {
        val activity = AppStart.launchLauncher() as ScheduleActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_study
        // Idling the main looper runs the tab switch, so the study fragment and its web view
        // exist.
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_STUDY) as StudyHomeFragment
        val root = fragment.rootView as ConstraintLayout
        // Exactly one `NestedHomeWebView` must sit among the root's direct children.
        val webView = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<NestedHomeWebView>().single()
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("file:///android_asset/zyb/wakeup-core/pages/studyHome/index.html?KdzyHideTitle=1"))

        // The bridge is the object registered on the web view under `JS_INTERFACE_NAME`; calling
        // it stands in for the page's JavaScript.
        val bridge = shadowOf(webView).getJavascriptInterface(HybridWebView.JS_INTERFACE_NAME) as HybridWebView.JsBridge
        bridge.call("openBrowser", """{"url":"https://example.com/study"}""", "")
        shadowOf(Looper.getMainLooper()).idle()
        // The URL passed in the JSON becomes the data of an `ACTION_VIEW` intent.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.com/study"), view.data)
    }
}
