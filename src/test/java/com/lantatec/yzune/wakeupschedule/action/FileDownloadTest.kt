/*
 * Calls the `wakeup_downloadProgress` action through the study page's JavaScript bridge, as the
 * page would. `download` then collects the scripts the app runs back in the page. The first test
 * downloads a file from the `Backend` rule's server and checks the progress values, the reported
 * path and the saved bytes. It then checks that a repeat request is answered from the file already
 * saved. The second test points at a missing file and expects only the error callback. `studyPage`
 * must run before `download`, since it assigns `webView`.
 */
package com.lantatec.yzune.wakeupschedule.action

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import com.baidu.homework.common.ui.widget.HybridWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.learn.StudyHomeFragment
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.widget.NestedHomeWebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A web page downloads a file through wakeup_downloadProgress and is told its progress. */
@RunWith(RobolectricTestRunner::class)
class FileDownloadTest {
    @get:Rule
    val backend = Backend()

    private lateinit var webView: NestedHomeWebView

    private fun studyPage() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The media read permissions are granted before the launcher starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val activity = AppStart.launchLauncher() as ScheduleActivity
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_study
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag(ScheduleActivity.TAB_STUDY) as StudyHomeFragment
        val root = fragment.rootView as ConstraintLayout
        webView = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<NestedHomeWebView>().single()
    }

    /** The page's call; returns each download script the app ran in the page, up to [last]. */
    private fun download(params: String, last: (String) -> Boolean): List<String> {
        val bridge = shadowOf(webView).getJavascriptInterface(HybridWebView.JS_INTERFACE_NAME) as HybridWebView.JsBridge
        webView.evaluateJavascript("void(0)", null) // so that only what this call runs is seen
        bridge.call("wakeup_downloadProgress", params, "")
        val looper = shadowOf(Looper.getMainLooper())
        val scripts = mutableListOf<String>()
        val end = System.currentTimeMillis() + 10_000
        // The main looper runs one task at a time, and when it is idle the loop sleeps 5 ms so the
        // background download can post more work. A new `onDownloadDoc` script is recorded only if
        // it differs from the last one. The loop stops when `last` accepts the latest script, or
        // after 10 seconds; a timeout returns whatever was collected.
        while (scripts.lastOrNull()?.let(last) != true && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
            val script = shadowOf(webView).lastEvaluatedJavascript
            if (script != null && script.contains("onDownloadDoc") && script != scripts.lastOrNull()) scripts += script
        }
        return scripts
    }

    @Test
    fun pageDownloadsAFileAndSeesItsProgress() {
        // The 200,000 bytes repeat the values 0 to 250, so a truncated or reordered save would
        // fail the byte comparison.
        val bytes = ByteArray(200_000) { (it % 251).toByte() }
        val url = backend.server.addFile("timetable-pdf", bytes)
        studyPage()

        val params = """{"fileName":"课表","type":"pdf","filePath":"$url","size":${bytes.size},"isToastFe":"0"}"""
        // Collecting stops at the script that reports progress 1, which also carries the saved
        // path.
        val scripts = download(params) { it.contains("onDownloadDocProgress(1,") }
        // Every script before the last one carries a fraction. There must be more than one, never
        // decreasing, with the last equal to 1.0.
        val progress = scripts.dropLast(1).map {
            Regex("""onDownloadDocProgress\(([0-9.]+), """).find(it)!!.groupValues[1].toDouble()
        }
        assertTrue(scripts.toString(), progress.size > 1)
        assertEquals(progress.sorted(), progress)
        assertEquals(1.0, progress.last(), 0.0)
        // The final script passes the path as a JSON string literal; `JSONTokener` turns it back
        // into a plain path. That path ends with the file name and type.
        val quoted = Regex("""onDownloadDocProgress\(1,(".*")\)""").find(scripts.last())!!.groupValues[1]
        val path = org.json.JSONTokener(quoted).nextValue() as String
        assertTrue(path, path.endsWith("/课表.pdf"))
        assertArrayEquals(bytes, File(path).readBytes())

        // asked again, the page is told at once where the downloaded file is
        val again = download(params.replace("timetable-pdf", "gone")) { it.contains("onDownloadDocProgress(1,") }
        assertEquals(listOf("javascript:if(window&&window.onDownloadDocProgress){window.onDownloadDocProgress(1,$quoted)}void(0)"), again)
    }

    @Test
    fun aFailedDownloadTellsThePageItsError() {
        studyPage()
        // The server has no file at this path, so the app runs only `onDownloadDocError`, with no
        // progress script before it.
        val url = backend.server.url() + "/multipart/file/missing"
        val scripts = download("""{"fileName":"课表","type":"docx","filePath":"$url","size":1000}""") { it.contains("onDownloadDocError") }
        assertEquals("javascript:if(window&&window.onDownloadDocError){window.onDownloadDocError()}void(0)", scripts.last())
        assertTrue(scripts.none { it.contains("onDownloadDocProgress") })
    }
}
