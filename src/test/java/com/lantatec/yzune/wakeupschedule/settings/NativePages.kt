/*
 * Helpers shared by the settings tests. They reach native pages the way the main screen's study
 * page does, through its web view's JavaScript bridge, and they let Robolectric's main looper run
 * so views and lists settle.
 */
package com.lantatec.yzune.wakeupschedule.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.learn.StudyHomeFragment
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The main screen's study page asks for [pageUrl] (openNativePage); returns the intent of the screen it started. */
fun openNativePage(schedule: ScheduleActivity, pageUrl: String): Intent {
    // Selecting the study tab brings up StudyHomeFragment; idling the main looper lets the
    // fragment transaction and view creation run before the fragment is looked up by tag.
    schedule.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_study
    shadowOf(Looper.getMainLooper()).idle()
    val study = schedule.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_STUDY) as StudyHomeFragment
    val root = study.rootView as ConstraintLayout
    // single() requires exactly one NestedHomeWebView among the root's direct children.
    val webView = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<NestedHomeWebView>().single()
    val bridge = shadowOf(webView).getJavascriptInterface(HybridWebView.JS_INTERFACE_NAME) as HybridWebView.JsBridge
    // The call goes through the JavaScript interface registered on that web view under
    // HybridWebView.JS_INTERFACE_NAME, the way the page's script reaches it.
    bridge.call("wakeup_openNativePage", """{"pageUrl":"$pageUrl","jumpMode":0,"animType":1}""", "")
    shadowOf(Looper.getMainLooper()).idle()
    // The page is started for a result, so its intent is the main screen's next recorded start for
    // a result.
    return shadowOf(schedule).nextStartedActivityForResult.intent
}

/** Lets a frame pass, so that lists lay out their rows. */
fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/**
 * Returns the view and all its descendants depth first, each view before its children; the tests
 * filter this list by type or id.
 */
fun all(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()
