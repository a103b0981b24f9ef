package com.dradenor.doc_common.ui

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.export.DefaultDocProvider
import com.dradenor.doc_common.export.DocCommonService
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.scan.ScannerActivity
import com.dradenor.doc_common.ui.scan.crop.CropActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The scanner's page editor on a scan being made: pages shown, a page added, cropped, deleted, then saved and exported. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocScannerTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * This numbers each shot's file (shot0.png, shot1.png, ...), so later shots do not overwrite
     * earlier ones.
     */
    private var shots = 0

    /**
     * The test installs a fake host into ZybDocCommon and binds a convert task. Both are put back
     * so later tests get the default provider and no leftover task.
     */
    @After
    fun tearDown() {
        ConvertTaskHolder.unbind()
        ZybDocCommon.init(DefaultDocProvider())
    }

    /**
     * This waits up to 10 s for any node whose text is the count.
     */
    private fun pageCountShown(count: Int) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText("$count").fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until the middle of the page area (the window's) has the middle colour of the processed [picture]. */
    private fun pageShows(editor: Activity, picture: String) {
        val page = BitmapFactory.decodeFile(picture)
        // This is the centre pixel of the processed page, the colour the editor must show at its
        // centre.
        val expected = page.getPixel(page.width / 2, page.height / 2)
        Backend.idleUntil {
            compose.waitForIdle()
            val shot = BitmapFactory.decodeFile(DocPages.screenshot(editor, "doc_scanner").path)
            val shown = shot.getPixel(shot.width / 2, shot.height / 2)
            (0..16 step 8).all { abs((shown shr it and 0xff) - (expected shr it and 0xff)) <= 8 }
        }
    }

    /** A shot of the host's camera: its picture joins the scan being made. */
    private fun shot() = ImageTaskQueue.enqueue(ImageTask(DocPages.picture("shot${shots++}.png", 200, 300, Color.BLUE)))

    @Test
    fun aScanIsEditedSavedAndExported() {
        // The host: logged in, its camera hands back one picture a shot.
        ZybDocCommon.init(object : DocCommonService by DefaultDocProvider() {
            override fun isLoggedIn() = true
            override fun requestCameraPermission(activity: Activity, callback: (Boolean) -> Unit) = callback(true)
            override fun openCamera(activity: Activity, cropMode: Boolean) = shot()
        })
        // Nothing queued earlier may join the scan.
        ImageTaskQueue.clearTask()
        shot()
        // The scan is made from the single queued shot.
        val scan = ScanTaskManager.createQueueTask()
        ActivityScenario.launch<ScannerActivity>(ScannerActivity.createImageIntent(context, scan.scanId, fromCamera = false)).use { scenario ->
            lateinit var editor: ScannerActivity
            scenario.onActivity { editor = it }
            pageCountShown(1)

            // Add a page: the camera opens, and the editor shows its picture once it is back.
            compose.onNodeWithText("添加页面").performClick()
            // The editor is paused and resumed, as on coming back from the camera.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            pageCountShown(2)
            // The shot added through openCamera is now a valid page of the scan.
            assertEquals(2, scan.getValidImageTasks().size)
            // The tools wait while the shown page is processed.
            Backend.idleUntil { scan.getValidImageTasks().all { it.stateValue == 2 } }
            compose.waitForIdle()
            // The shown page (the new one) is drawn as the backend processed it.
            pageShows(editor, scan.getValidImageTasks()[1].resultPath)

            // "转Word" hands the processed pictures of the pages on to the convert flow.
            compose.onNodeWithText("转Word").performClick()
            Backend.idleUntil { shadowOf(editor).nextStartedActivity != null }
            // The convert flow gets the pages' processed files, in page order.
            assertEquals(scan.getValidImageTasks().map { it.resultPath }, ConvertTaskHolder.lastTask!!.getImages().map { it.path })

            // Crop and turn the page: the crop screen opens on it.
            compose.onNodeWithText("裁剪旋转").performClick()
            // The intent is popped here, so the export check below sees only the later start.
            val crop = shadowOf(editor).nextStartedActivity
            assertEquals(CropActivity::class.java.name, crop.component!!.className)
            assertEquals(scan.scanId, crop.getStringExtra("scanId"))

            // Delete a page from the more menu (the title's second round button), after its confirm dialog.
            compose.onAllNodes(hasClickAction() and hasContentDescription(""))[1].performClick()
            compose.onNodeWithText("删除本页").performClick()
            compose.onNodeWithText("删除").performClick()
            // One page remains after the delete.
            Backend.idleUntil { scan.getValidImageTasks().size == 1 }

            // Export: the scan is saved as a record, the editor closes and the export screen opens on it.
            compose.onAllNodes(hasClickAction() and hasContentDescription("")).onLast().performClick()
            Backend.idleUntil {
                // The record is saved with its one remaining page.
                DocPages.await { ZybDocCommon.database.scanDao().query(scan.scanId) }?.images?.size == 1
            }
            Backend.idleUntil { editor.isFinishing }
            // The intent is read only once the editor is finishing.
            val export = shadowOf(editor).nextStartedActivity
            assertEquals("com.dradenor.doc_common.ui.scan.export.ExportActivity", export.component!!.className)
            assertEquals(scan.scanId, export.getStringExtra("scanId"))
        }
    }
}
