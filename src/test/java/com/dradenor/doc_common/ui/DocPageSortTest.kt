/*
 * Tests the page manager (ImageSortActivity) on a saved record. sortScreen builds the activity,
 * then lays out its grid by hand at 720x1200 until every item has a bound view holder, so the
 * tests can reach page views by adapter position. Results are checked against the image order
 * stored in the database, read through DocPages.await. One test reorders the pages and saves; the
 * other deletes a page with and without the force flag.
 */
package com.dradenor.doc_common.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.R
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.scan.sort.ImageSortActivity
import com.dradenor.doc_common.ui.scan.sort.ItemDragCallback
import com.dradenor.doc_common.ui.scan.sort.SortPicItemAdapter
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The page manager of a record: pages reordered by a drag, a page deleted. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocPageSortTest {

    @get:Rule
    val backend = Backend()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * The image ids in the order of their stored imageIndex.
     */
    private fun storedOrder(scanId: String) =
        DocPages.await { ZybDocCommon.database.imageDao().queryImages(scanId) }.sortedBy { it.imageIndex }.map { it.imageId }

    private fun sortScreen(scanId: String, forceDelete: Boolean): Pair<ImageSortActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(
            ImageSortActivity::class.java, ImageSortActivity.createIntent(context, scanId, forceDelete)
        ).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.scan_sort_images)
        Backend.idleUntil {
            // Measuring and laying out the grid on every poll creates the view holders; the wait
            // ends once the adapter has items and each one has a child view.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 1200)
            (list.adapter?.itemCount ?: 0) > 0 && list.childCount == list.adapter!!.itemCount
        }
        return activity to list
    }

    @Test
    fun aPageDraggedToTheEndIsStoredThere() {
        val scan = DocPages.record(Color.RED, Color.GREEN, Color.BLUE)
        val before = storedOrder(scan.scanId)
        val (activity, list) = sortScreen(scan.scanId, true)
        // A long press on the first page starts the drag; it is moved over the third.
        val first = list.findViewHolderForAdapterPosition(0)!!
        first.itemView.findViewById<View>(R.id.scan_sort_image).performLongClick()
        // Calls the drag callback's onMove directly on the screen's sort adapter, moving the first
        // holder onto the third, instead of sending touch events through a touch helper.
        ItemDragCallback(sortAdapter(list)).onMove(list, first, list.findViewHolderForAdapterPosition(2)!!)
        // Moving the first page past the third shifts the other two up: [a, b, c] becomes [b, c,
        // a] in storage.
        Backend.idleUntil { storedOrder(scan.scanId) == listOf(before[1], before[2], before[0]) }

        activity.findViewById<View>(R.id.scan_sort_completed).performClick()
        // The completed button closes the screen.
        assertTrue(activity.isFinishing)
    }

    /** The grid (a CustomRecyclerView) holds the sort adapter behind its header adapter. */
    private fun sortAdapter(list: RecyclerView) =
        (list.adapter as ConcatAdapter).adapters.filterIsInstance<SortPicItemAdapter>().single()

    private fun deleteFirstPage(list: RecyclerView) {
        // Taps the delete icon on the holder at position 0.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.scan_image_delete).performClick()
        // The confirm dialog's right button ("删除").
        ShadowDialog.getLatestDialog().findViewById<View>(com.dradenor.lib.R.id.iknow_alert_dialog_button1).performClick()
    }

    @Test
    fun aDeletedPageLeavesTheRecordOnlyWhenForced() {
        // Opened from the scanner on a stored record: the page is only set aside.
        val kept = DocPages.record(Color.RED, Color.GREEN)
        val keptPages = storedOrder(kept.scanId)
        // The scan is removed from ScanTaskManager before the screen opens.
        ScanTaskManager.removeTask(kept.scanId)
        val (_, list) = sortScreen(kept.scanId, false)
        deleteFirstPage(list)
        Backend.idleUntil { list.adapter!!.itemCount == 1 }
        // The grid drops to one page, but the stored record still holds both ids; they are
        // compared as sets, so order does not matter.
        assertEquals(keptPages.toSet(), storedOrder(kept.scanId).toSet())

        // Opened from the record's preview: the page goes.
        val scan = DocPages.record(Color.RED, Color.GREEN)
        val pages = storedOrder(scan.scanId)
        ScanTaskManager.removeTask(scan.scanId)
        val (_, forced) = sortScreen(scan.scanId, true)
        deleteFirstPage(forced)
        // With forceDelete set, only the second page is left in storage.
        Backend.idleUntil { storedOrder(scan.scanId) == listOf(pages[1]) }
    }
}
