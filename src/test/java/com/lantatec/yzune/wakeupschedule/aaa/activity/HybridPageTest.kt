package com.lantatec.yzune.wakeupschedule.aaa.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.baidu.homework.common.ui.widget.HybridWebView
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A hybrid screen opened on a local page: the page's calls go through the bridge entry point the
 * injected script calls, as the page would make them.
 */
@RunWith(RobolectricTestRunner::class)
class HybridPageTest {
    private val app = ApplicationProvider.getApplicationContext<BaseApplication>()

    private fun open(url: String): CommonCacheHybridActivity =
        Robolectric.buildActivity(CommonCacheHybridActivity::class.java, CommonCacheHybridActivity.createIntent(app, url))
            .setup().get()

    private fun pageCall(webView: HybridWebView, action: String, params: String, callbackId: String = "") {
        val bridge = shadowOf(webView).getJavascriptInterface(HybridWebView.JS_INTERFACE_NAME) as HybridWebView.JsBridge
        bridge.call(action, params, callbackId)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pageCallsAnFeActionAndAPluginAction() {
        val activity = open("zyb://wakeup-core/page/pages/studyHome/index?KdzyHideTitle=1")
        val webView = activity.webView
        val page = "file:///android_asset/zyb/wakeup-core/pages/studyHome/index.html?KdzyHideTitle=1"
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertTrue(app.assets.open("zyb/wakeup-core/pages/studyHome/index.html").bufferedReader().readText().contains("studyHome"))

        pageCall(webView, "dial", """{"phone":"138-0000 1111"}""")
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:13800001111"), dial.data)

        pageCall(webView, "wakeup_systemShare", """{"shareContent":"share code 42"}""")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("share code 42", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pluginActionAnswersThePageWithItsResultModel() {
        val webView = open("zyb://wakeup-core/page/pages/studyHome/index").webView
        pageCall(webView, "wakeup_confirmPopup", """{"title":"Delete?","confirmText":"Yes","cancelText":"No"}""", "cb3")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Delete?", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<Button>(R.id.btn_confirm).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("""window.ZybHybrid&&ZybHybrid.onResult("cb3",{"res":1})""", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun unknownActionAnswersThePageWithFailure() {
        val webView = open("zyb://wakeup-core/page/pages/studyHome/index").webView
        pageCall(webView, "noSuchAction", "{}", "cb7")
        assertEquals("""window.ZybHybrid&&ZybHybrid.onResult("cb7",{"callResult":false})""", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun coreActionsSetTitleAndHandBackToThePage() {
        val activity = open("zyb://wakeup-core/page/pages/aiAssistant/index")
        val webView = activity.webView
        pageCall(webView, "updateBarTitle", """{"title":"Assistant"}""")
        assertEquals("Assistant", activity.barTitle.toString())

        pageCall(webView, "webCacheForbidBack", """{"forbidBack":true}""", "back1")
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("\"back1\""))

        pageCall(webView, "webCacheForbidBack", """{"forbidBack":false}""", "back1")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pageOpensAnotherPageOverItself() {
        val activity = open("zyb://wakeup-core/page/pages/studyHome/index")
        pageCall(activity.webView, "wakeup_openWebOverCurrentPage", """{"url":"zyb://dx-tools/page/wordsPreview/index"}""")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullWebTransActivity::class.java.name, intent.component!!.className)

        val over = Robolectric.buildActivity(FullWebTransActivity::class.java, intent).setup().get()
        assertEquals("file:///android_asset/zyb/dx-tools/wordsPreview/index.html", shadowOf(over.webView).lastLoadedUrl)
        assertEquals(FullWebTransActivity::class.java.name, over.webView.containerName)
    }

    @Test
    fun otherUrlsLoadAsGiven() {
        val activity = open("https://example.com/a?b=1")
        assertEquals("https://example.com/a?b=1", shadowOf(activity.webView).lastLoadedUrl)
    }
}
