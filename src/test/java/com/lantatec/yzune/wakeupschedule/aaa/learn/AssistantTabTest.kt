/*
 * Plays the web page's side of the assistant tab by calling `dispatchAction` on the
 * `HybridWebView` directly. A `Page` callback collects each JSON reply the app sends back. The
 * `Backend` rule supplies one tool bar item and the answer to stream. The test picks the tool and
 * sends a question, then reads a full streamed answer. Finally it stops a second answer and checks
 * that nothing more arrives after its connection is closed.
 */
package com.lantatec.yzune.wakeupschedule.aaa.learn

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/**
 * The assistant tab: its tool bar from the backend, the input bar sending through the page, and
 * the page's streamed answer (the page's calls made as the page makes them: JS does not run here).
 */
@RunWith(RobolectricTestRunner::class)
class AssistantTabTest {
    /**
     * The fake server both fills the tool bar and streams the answer.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Every reply the app sends back is appended to `parts`, in order of arrival.
     */
    private class Page(private val view: HybridWebView) : HybridWebView.ReturnCallback {
        val parts = mutableListOf<JSONObject>()
        override fun call(json: String) {
            parts += JSONObject(json)
        }

        override fun getWebView() = view
        // The stream counts as ended once the latest part has `finish` set to true.
        fun finished() = parts.lastOrNull()?.optBoolean("finish") == true
        // Every part must carry a `finish` boolean, or `getBoolean` throws `JSONException`. The
        // answer is the concatenated `content` of the non-finish parts' `data` JSON, skipping the
        // `[DONE]` marker.
        fun text() = parts.filter { !it.getBoolean("finish") && it.getString("data") != "[DONE]" }
            .joinToString("") { JSONObject(it.getString("data")).getString("content") }
    }

    /**
     * Sends the streaming request that the page would make, with a relative URL and the question.
     * The returned `Page` then fills as parts arrive.
     */
    private fun ask(webView: HybridWebView, question: String) = Page(webView).also {
        webView.dispatchAction("wakeup_httpStreamRequest",
            JSONObject().put("url", "/dxkits/aisearch/askstream").put("params", JSONObject().put("question", question)), it)
    }

    @Test
    fun askTheAssistantSeeTheStreamedAnswerAndStopOne() {
        val answer = "周三下午第五六节有数据结构，在B201上课，老师姓王。"
        backend.server.addToolbarItem(201, "课表问答", "")
        backend.server.setAiAnswer(answer)
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Context>()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // The active network is given the internet capability, so the app sees a connection before
        // the tab opens.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })

        val activity = AppStart.launchLauncher() as ScheduleActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_assistant
        // Idling the main looper runs the pending tab switch, so the fragment exists for the
        // lookup below.
        ShadowLooper.idleMainLooper()
        val root = (activity.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_ASSISTANT) as AssistantFragment).rootView
        val webView = root.findViewById<FrameLayout>(R.id.container).getChildAt(0) as HybridWebView
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("file:///android_asset/zyb/wakeup-core/pages/aiAssistant/index.html?KdzyHideTitle=1"))

        // the backend's tool, picked from the tool bar, goes with the question the page is asked
        val toolbar = root.findViewById<RecyclerView>(R.id.toolbarRecycler)
        // The tool bar item arrives from the backend asynchronously, so the looper is idled 20 ms
        // per pass until one row is bound.
        waitUntil {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            toolbar.childCount == 1
        }
        toolbar.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.inputBar).visibility)
        assertEquals("课表问答", root.findViewById<TextView>(R.id.toolbarTitle).text.toString())
        root.findViewById<EditText>(R.id.inputEditText).setText("周三有什么课")
        root.findViewById<View>(R.id.btnSend).performClick()
        // The picked tool's id (201, added above) and the question, JSON-quoted, are passed to the
        // page's `sendMessage`. The input bar then hides.
        assertEquals("window.sendMessage&&window.sendMessage(201,\"周三有什么课\")", shadowOf(webView).lastEvaluatedJavascript)
        assertEquals(View.GONE, root.findViewById<View>(R.id.inputBar).visibility)

        // the page streams the answer: it comes in parts, then the end
        webView.dispatchAction("switchStopBtn", JSONObject().put("show", 1), Page(webView))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btnStop).visibility)
        val first = ask(webView, "周三有什么课")
        waitUntil { first.finished() }
        assertEquals(answer, first.text())
        // More than three parts show that the answer was streamed, not sent whole; the last part's
        // `errNo` of 0 marks success.
        assertTrue(first.parts.size > 3)
        assertEquals(0, first.parts.last().getInt("errNo"))

        // stop: the page is told, closes its connection, and nothing more comes
        val second = ask(webView, "周三有什么课")
        // The first part holds the `connectionId` needed to close this stream.
        waitUntil { second.parts.isNotEmpty() }
        root.findViewById<View>(R.id.btnStop).performClick()
        assertEquals("window.stopMessage&&window.stopMessage()", shadowOf(webView).lastEvaluatedJavascript)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.btnSend).visibility)
        webView.dispatchAction("wakeup_closeHttpStreamRequest",
            JSONObject().put("connectionId", second.parts[0].getString("connectionId")), second)
        val received = second.parts.size
        // The sleep gives any late parts time to arrive, and the idle delivers them. An unchanged
        // count and a shorter text show that the stream stopped early.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertEquals(received, second.parts.size)
        assertTrue(second.text().length < answer.length)
    }
}
