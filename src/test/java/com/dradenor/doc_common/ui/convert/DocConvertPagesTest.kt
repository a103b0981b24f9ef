/*
 * Runs the document convert flow end to end under Robolectric, one page at a time. A host provider
 * is installed in ZybDocCommon, and two generated pictures are handed to DocExporter. Each page's
 * outgoing intent is captured by nextStarted and relaunched with ActivityScenario, so the crop,
 * convert and export pages run in order against the same task from ConvertTaskHolder.
 * ZybDocCommon's provider and the task holder are global and outlive a test, so tearDown unbinds
 * the holder and reinstalls the default provider.
 */
package com.dradenor.doc_common.ui.convert

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.ActivityGate
import com.dradenor.doc_common.export.DefaultDocProvider
import com.dradenor.doc_common.export.DocCommonService
import com.dradenor.doc_common.export.DocExporter
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.DocPages
import com.dradenor.doc_common.ui.convert.crop.DcCropActivity
import com.dradenor.doc_common.ui.convert.export.DcExportActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Pictures handed to the convert side go through its crop page and convert page to the export page. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocConvertPagesTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so the application context is fetched each time it is
     * used.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() {
        // Unbinding first drops the task this test made, so the next test's getFirstTask cannot
        // return it.
        ConvertTaskHolder.unbind()
        // Reinstalls the default provider, so the overrides made in the test body do not leak into
        // later tests.
        ZybDocCommon.init(DefaultDocProvider())
    }

    /** The page the last start opened, once one was started. */
    private fun nextStarted(): Intent {
        // Captured inside the lambda because idleUntil only reports a Boolean.
        var started: Intent? = null
        Backend.idleUntil {
            // Lets pending compose work settle before each check, so a start triggered by a click
            // has a chance to be recorded.
            compose.waitForIdle()
            // nextStartedActivity removes the intent it returns, so two calls never return the
            // same start.
            started = shadowOf(app).nextStartedActivity
            started != null
        }
        // The loop only ends once started is non-null, unless idleUntil gives up first.
        return started!!
    }

    @Test
    fun picturesAreCroppedConvertedAndShownOnTheExportPage() {
        // A logged-in host whose web kernel is not ready: the convert page shows the pages in its pager.
        ZybDocCommon.init(object : DocCommonService by DefaultDocProvider() {
            override fun isReady() = false
            override fun getActivityGate() = object : ActivityGate {
                // Grants access at once, so no gate dialog stands between the pages.
                override fun checkAccess(context: Activity, callback: (Boolean) -> Unit) = callback(true)
                // Registers nothing, so the listener is never called.
                override fun observe(owner: LifecycleOwner, listener: (Boolean) -> Unit) {}
                // Reports the gate as enabled, so the pages treat it as switched on.
                override fun isEnabled() = true
            }
        })
        // The device is online (the crop page checks it before the upload).
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as having internet capability; without it the crop page's
        // online check would block the upload.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // Two 200×300 pictures, c0.png in red and c1.png in green; each is wrapped in a Triple
        // whose first and third slots are null.
        val pages = listOf(Color.RED, Color.GREEN).mapIndexed { i, band ->
            Triple(null, DocPages.picture("c$i.png", 200, 300, band), null)
        }
        // Creates the Word convert task and starts the crop page; nextStarted picks that start up
        // below.
        DocExporter.imagesToOffice(app, ConvertType.WORD, pages, "1")
        val task = ConvertTaskHolder.getFirstTask()!!

        val crop = nextStarted()
        assertEquals(DcCropActivity::class.java.name, crop.component!!.className)
        // use closes the scenario when the block ends, and the intent returned by the block
        // becomes convert.
        val convert = ActivityScenario.launch<DcCropActivity>(crop).use {
            compose.onNodeWithText("图片编辑").assertExists()
            compose.onNodeWithText("下一步").performClick()
            nextStarted()
        }
        assertEquals(DcConvertActivity::class.java.name, convert.component!!.className)
        // Every image needs a non-empty cosKey, so each picture must have been uploaded before the
        // convert page was started.
        assertTrue(task.getImages().all { it.cosKey.isNotEmpty() })

        val export = ActivityScenario.launch<DcConvertActivity>(convert).use { scenario ->
            Backend.idleUntil { task.getStateLive().value == ConvertState.CONVERT_SUCCESS }
            // Before the swipe exactly one node reads "2"; swiping the scrollable pager left
            // brings a second one into the tree.
            compose.onAllNodesWithText("2").assertCountEquals(1)
            compose.onNode(hasScrollAction()).performTouchInput { swipeLeft() }
            compose.onAllNodesWithText("2").assertCountEquals(2)
            // onActivity runs the block on the main thread, where the View-based completion button
            // can be read and clicked.
            scenario.onActivity {
                val done = it.findViewById<TextView>(R.id.convert_completed)
                // The completion button must be enabled once conversion has succeeded; otherwise
                // the click would start nothing.
                assertTrue(done.isEnabled)
                done.performClick()
            }
            nextStarted()
        }
        assertEquals(DcExportActivity::class.java.name, export.component!!.className)

        ActivityScenario.launch<DcExportActivity>(export).use {
            compose.onNodeWithText("文件导出分享").assertExists()
            // The export page must show the same file name the task holds.
            compose.onNodeWithText(task.getFileName()).assertExists()
            compose.onNodeWithText("导出word文件").assertExists()
        }
    }
}
