/*
 * The first test stores a course, takes its export from the wakeup_getExportScheduleInfo plugin
 * action, and saves it on the server through Share_schedule. The share id becomes a Getv2 link,
 * which is shared through wakeup_systemShare. The link is then drawn as a QR code into the fake
 * CameraDevice's picture, and QRScanActivity reads it and imports the timetable as a second table
 * that becomes the shown one. The second test shows a code with other text and checks that the
 * scanner refuses it and stays open. The local waitUntil moves the looper's clock forward, so the
 * camera's timed frames keep arriving.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity.scan

import android.Manifest
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.aaa.v1.Getv2
import com.lantatec.yzune.wakeupschedule.aaa.v1.Share_schedule
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.syronix.action.HybridActionManager
import cameradevice.CameraDevice
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import plugin.PluginCall
import preview.PreviewFrameProvider
import java.time.Duration

/** A timetable shared as a link, and imported back by scanning the link's QR code with the camera. */
@RunWith(RobolectricTestRunner::class)
class ShareAndScanTest {
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() {
        // Clears the camera picture, so a later test's camera shows nothing unless that test sets
        // one.
        CameraDevice.setPicture(null)
        // the import switched the shown table: the next test starts on table 1 again
        SpUtils.getSp(androidx.test.core.app.ApplicationProvider.getApplicationContext()).edit().clear().commit()
        TestDatabase.reset()
    }

    /**
     * Runs a plugin action directly through HybridActionManager, with no web view, and parses the
     * callback's answer as JSON. It fails if the answer is not a JSON object.
     */
    private fun pageCall(activity: android.app.Activity, name: String, params: JSONObject = JSONObject()): JSONObject {
        var answer: String? = null
        HybridActionManager.getInstance().runPluginAction(name, PluginCall(activity, null), params) { answer = it }
        waitUntil { answer != null }
        return JSONObject(answer!!)
    }

    /** Runs the main looper, its clock going on (the camera hands out a frame every 100 ms). */
    private fun waitUntil(condition: () -> Boolean) {
        // A 10-second wall-clock limit. Each pass moves the looper clock 50 ms so delayed tasks
        // such as camera frames run, then sleeps 5 ms so background threads can progress.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** What the camera sees: a white picture of the screen's size with [text]'s QR code in the scan window. */
    private fun showToCamera(text: String) {
        val metrics = android.content.res.Resources.getSystem().displayMetrics
        // The scan window's rectangle, in the same pixel coordinates as the picture built below.
        val window = PreviewFrameProvider.getFrameRect()
        // The code's side is 80% of the window's width; for example, a 500-pixel window gives a
        // 400-pixel code.
        val size = window.width() * 8 / 10
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.WHITE)
        // Centres the code on the window: with centre x 540 and size 400, the code spans columns
        // 340 to 739.
        val left = window.centerX() - size / 2
        val top = window.centerY() - size / 2
        // A true cell of the matrix is a dark module and is painted black; the rest stays white
        // from eraseColor.
        for (y in 0 until size) for (x in 0 until size) if (matrix[x, y]) picture.setPixel(left + x, top + y, Color.BLACK)
        CameraDevice.setPicture(picture)
    }

    private fun openScanner(app: android.app.Activity): QRScanActivity {
        // Granting the camera permission before setup lets the scanner start the camera without
        // asking.
        shadowOf(app.application as Application).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(QRScanActivity::class.java, QRScanActivity.createIntent(app)).setup().get()
    }

    @Test
    fun aSharedTimetableIsImportedByScanningItsCode() {
        val app = AppStart.launchLauncher()
        val db = AppDatabase.getDatabase(app)
        // One course with one detail row, placed in table 1 so the export has something to carry.
        runBlocking {
            db.courseDao().insertCourse(CourseBaseBean(1, "数据结构", "#4db6ac", 1),
                listOf(CourseDetailBean(1, 2, "C301", "王", 1, 2, 1, 16, 0, 1)))
        }
        // the share page: the schedule as the export gives it, stored on the server, its link shared
        val schedule = pageCall(app, "wakeup_getExportScheduleInfo").getString("result")
        val shared = Backend.call<Share_schedule>(Share_schedule.ShareScheduleRequest.create(schedule)).response
        // The shared link is the string form of the Getv2 request built for the share id.
        val link = Getv2.Getv2Request.create(shared.shareId).toString()
        // The answer is ignored; the share is checked through the chooser the action started.
        HybridActionManager.getInstance().runPluginAction("wakeup_systemShare", PluginCall(app, null),
            JSONObject().put("shareContent", link)) {}
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(link, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        showToCamera(link)
        val scanner = openScanner(app)
        // The scanner finishes only after it has read and imported the code.
        waitUntil { scanner.isFinishing }
        assertEquals("课表已导入", ShadowToast.getTextOfLatestToast())
        val tables = runBlocking { db.tableDao().getTableList() }
        // Table 1 plus the imported table; the imported one is at index 1.
        assertEquals(2, tables.size)
        val imported = runBlocking { db.courseDao().getCourseByTable(tables[1].id) }
        assertEquals(listOf("数据结构"), imported.map { it.courseName })
        assertEquals("C301", imported[0].room)
        // The shown table is now the imported one. The default of 1 would mean the import did not
        // switch tables.
        assertEquals(tables[1].id, SpUtils.getSp(app).getInt(ScheduleViewModel.SHOW_TABLE_ID, 1))
    }

    @Test
    fun aCodeThatHoldsNoTimetableIsRefusedAndScanningGoesOn() {
        val app = AppStart.launchLauncher()
        showToCamera("hello")
        val scanner = openScanner(app)
        // A code holding other text gives this toast. The scanner stays open with resultHandling
        // false, so it keeps reading frames.
        waitUntil { ShadowToast.getTextOfLatestToast() == "这不是课表分享码" }
        assertFalse(scanner.isFinishing)
        assertFalse(scanner.resultHandling)
    }
}
