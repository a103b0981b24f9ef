/*
 * Drives the crop screen and the mark-clearing screen of a saved record's page with hand-made
 * touch events, then checks the files those screens save. Each test builds a fresh record of
 * 200x300 pages with DocPages.record, opens a screen on that page, and waits on Backend.idleUntil
 * for its background work to finish. Results are read back from the page's paths: their size, a
 * pixel, or whether the file exists. The undo and redo buttons are checked only through their
 * enabled state.
 */
package com.dradenor.doc_common.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.R
import com.dradenor.doc_common.ui.crop.IrregularCropView
import com.dradenor.doc_common.ui.scan.crop.CropActivity
import com.dradenor.doc_common.ui.scan.clear.ImageClearMarkActivity
import com.dradenor.doc_common.ui.widget.DrawView
import com.lantatec.yzune.wakeupschedule.net.Backend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The page editor's tools on a saved record's page: crop and turn it, rub a mark out (an undone one is not saved). */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocPageEditTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * One finger stroke: a down event, ten moves spaced 20 ms apart, and an up event at 240 ms,
     * all sharing the same down time. For example, a stroke from x 60 to x 140 advances 8 px per
     * move.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        for (i in 1..10) {
            val x = fromX + (toX - fromX) * i / 10
            val y = fromY + (toY - fromY) * i / 10
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixels are allocated; a file that
     * cannot be decoded reports -1 for both sizes.
     */
    private fun size(path: String): Pair<Int, Int> {
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, o)
        return o.outWidth to o.outHeight
    }

    /**
     * A depth-first search in pre-order that checks the root itself first and returns the first
     * view of the given type.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    @Test
    fun aPageIsTurnedAndCroppedFromTheCropScreen() {
        val scan = DocPages.record(Color.RED)
        val page = scan.allTasks[0]
        ActivityScenario.launch<CropActivity>(CropActivity.createIntent(context, scan.scanId, 0)).use { scenario ->
            var crop: IrregularCropView? = null
            // Each pass settles Compose, then searches the window again, until the crop view is
            // visible and has decoded its image width.
            Backend.idleUntil {
                compose.waitForIdle()
                scenario.onActivity { crop = find(it.window.decorView, IrregularCropView::class.java) }
                crop?.let { it.visibility == View.VISIBLE && it.imageWidth > 0 } == true
            }
            // The top edge of the full-page selection is dragged down.
            val view = crop!!
            val before = view.cropPointList
            // Reads the private rectangle the image is drawn into by reflection, so renaming that
            // field breaks this test.
            val shown = IrregularCropView::class.java.getDeclaredField("currentMaxRect")
                .apply { isAccessible = true }.get(view) as android.graphics.RectF
            // Drags from the middle of the top edge 90 px down, run on the main thread through
            // onActivity.
            scenario.onActivity { drag(view, shown.centerX(), shown.top, shown.centerX(), shown.top + 90f) }
            assertTrue(view.cropPointList[0].y > before[0].y)
            compose.onNodeWithText("旋转").performClick()
            // The labels are the screen's own texts ("rotate", then "done").
            compose.onNodeWithText("完成").performClick()
        }
        // Waits until the page records a -90 degree turn and reaches state 2, the same state that
        // record() waits for after processing.
        Backend.idleUntil { page.rotateAngle == -90f && page.stateValue == 2 }
        // The crop is stored as text in the form of a serialized list.
        assertTrue(page.cropRect.startsWith("["))
        val (w, h) = size(page.resolveSourcePath())
        // Turned: the page's 200 px width (less the crop view's rounding) is now its height; cropped: shorter than 300.
        assertTrue("turned and cropped: $w x $h", h in 195..200 && w in 201..299)
    }

    /**
     * setup() creates, starts and resumes the activity; the wait holds until the draw view has its
     * bitmap and a laid-out width.
     */
    private fun clearMarkScreen(scanId: String, imageId: String): Pair<ImageClearMarkActivity, DrawView> {
        val activity = Robolectric.buildActivity(
            ImageClearMarkActivity::class.java, ImageClearMarkActivity.createIntent(context, scanId, imageId)
        ).setup().get()
        val draw = activity.findViewById<DrawView>(R.id.draw_view)
        Backend.idleUntil { draw.bitmap != null && draw.width > 0 }
        return activity to draw
    }

    @Test
    fun aMarkRubbedOutIsSavedIntoThePage() {
        val scan = DocPages.record(Color.RED)
        val page = scan.allTasks[0]
        val oldPath = page.resolveSourcePath()
        val (activity, draw) = clearMarkScreen(scan.scanId, page.imageId)
        val y = draw.height / 2f
        // A horizontal stroke through the centre, from 30% to 70% of the width.
        drag(draw, draw.width * 0.3f, y, draw.width * 0.7f, y)
        assertTrue(activity.findViewById<View>(R.id.iv_pre_step).isEnabled)
        // The screenshot is written to disk and must not be empty.
        assertTrue(DocPages.screenshot(activity, "doc_page_editor").length() > 0)

        activity.findViewById<View>(R.id.tv_complete).performClick()
        // Saving runs in the background: the screen finishes, and the page then points to a new
        // source file.
        Backend.idleUntil { activity.isFinishing && page.resolveSourcePath() != oldPath }
        val result = BitmapFactory.decodeFile(page.resolveSourcePath())
        // The stroke crossed the centre, so the centre pixel of the saved page must now be white.
        assertEquals(Color.WHITE, result.getPixel(result.width / 2, result.height / 2))
        result.recycle()
        assertTrue(File(page.correctPath).exists())
    }

    @Test
    fun anUndoneMarkLeavesThePageAsItWas() {
        val scan = DocPages.record(Color.GREEN)
        val page = scan.allTasks[0]
        val oldPath = page.resolveSourcePath()
        val (activity, draw) = clearMarkScreen(scan.scanId, page.imageId)
        drag(draw, draw.width * 0.3f, draw.height / 2f, draw.width * 0.7f, draw.height / 2f)
        activity.findViewById<View>(R.id.iv_pre_step).performClick()
        // After an undo, redo becomes available.
        assertTrue(activity.findViewById<View>(R.id.iv_next_step).isEnabled)

        activity.findViewById<View>(R.id.tv_complete).performClick()
        // With no mark left, "complete" closes the screen at once and writes no new file.
        assertTrue(activity.isFinishing)
        assertEquals(oldPath, page.resolveSourcePath())
    }

    /** Two fingers down on [view], spread apart and lifted: a zoom, not a mark. */
    private fun pinch(view: View) {
        // Every event shares down time t; each pointer gets its id from its index in the xy pairs
        // (x0, y0, x1, y1).
        val t = SystemClock.uptimeMillis()
        fun event(time: Long, action: Int, vararg xy: Float): MotionEvent {
            val props = Array(xy.size / 2) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(xy.size / 2) { i -> MotionEvent.PointerCoords().apply { x = xy[2 * i]; y = xy[2 * i + 1]; pressure = 1f; size = 1f } }
            return MotionEvent.obtain(t, time, action, props.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x - 40, y))
        // The second finger goes down with pointer index 1 encoded in the action bits; the fingers
        // start 80 px apart.
        view.dispatchTouchEvent(event(t + 20, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y, x + 40, y))
        // The fingers spread to 120 px apart, and at no point does a single finger stroke across
        // the view.
        view.dispatchTouchEvent(event(t + 40, MotionEvent.ACTION_MOVE, x - 60, y, x + 60, y))
        view.dispatchTouchEvent(event(t + 60, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 60, y, x + 60, y))
        // Only the first pointer is left for the final up event.
        view.dispatchTouchEvent(event(t + 80, MotionEvent.ACTION_UP, x - 60, y))
    }

    @Test
    fun aNewMarkAfterAnUndoLeavesNothingToRedo() {
        val scan = DocPages.record(Color.BLUE)
        val page = scan.allTasks[0]
        val (activity, draw) = clearMarkScreen(scan.scanId, page.imageId)
        val undo = activity.findViewById<View>(R.id.iv_pre_step)
        val redo = activity.findViewById<View>(R.id.iv_next_step)
        drag(draw, draw.width * 0.3f, draw.height * 0.4f, draw.width * 0.7f, draw.height * 0.4f)
        undo.performClick()
        // Zooming draws nothing, so the undone mark can still be redone.
        pinch(draw)
        redo.performClick()
        assertTrue(undo.isEnabled)
        undo.performClick()

        drag(draw, draw.width * 0.3f, draw.height / 2f, draw.width * 0.7f, draw.height / 2f)
        assertTrue(undo.isEnabled)
        // A new stroke after an undo must clear the redo history.
        assertFalse("the undone mark could come back over the new one", redo.isEnabled)
    }
}
