/*
 * Robolectric tests of the two entry points a host calls. DocumentConverter.convert leaves a task
 * in ConvertTaskHolder and starts DcCropActivity. DocExporter.prepare followed by open starts
 * ScannerActivity on a new scan only when open gets the same number that prepare did, and only the
 * first time. The tests share state through singletons (ConvertTaskHolder, ImageTaskQueue,
 * ScanTaskManager), so tearDown resets them after each test.
 */
package com.dradenor.doc_common.export

import android.app.Activity
import android.net.Uri
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.convert.crop.DcCropActivity
import com.dradenor.doc_common.ui.scan.ScannerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The library's public entries: what a host calls to convert a document or to import one as a scan. */
@RunWith(AndroidJUnit4::class)
class DocEntryTest {

    /**
     * A bare Activity driven through its lifecycle by setup(); the shadow of this one activity
     * records every intent the entries start.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun tearDown() {
        // Without these resets, the held task and queued images would carry into the next test.
        ConvertTaskHolder.unbind()
        ImageTaskQueue.clearTask()
    }

    @Test
    fun aPickedPdfBecomesTheHeldTaskOfTheCropPage() {
        val pdf = Uri.parse("content://docs/contract.pdf")
        DocumentConverter.convert(activity, pdf, ConvertType.EXCEL)
        val task = ConvertTaskHolder.getFirstTask()!!
        assertEquals(ConvertType.EXCEL, task.getConvertType())
        assertSame(pdf, task.getImageUri())
        // nextStartedActivity removes and returns the oldest recorded intent, so each intent is
        // checked only once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(DcCropActivity::class.java.name, started.component!!.className)
        // The default of 0 makes a missing extra fail the comparison.
        assertEquals(ConvertType.EXCEL.type, started.getIntExtra("CONVERT_TYPE", 0))
    }

    @Test
    fun aPreparedPdfOpensOnceAsANewScan() {
        DocExporter.prepare("/sdcard/example.pdf", 3)
        DocExporter.open(activity, 2)
        // prepare was given 3 and open was given 2, so nothing starts.
        assertNull(shadowOf(activity).nextStartedActivity)

        DocExporter.open(activity, 3)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ScannerActivity::class.java.name, started.component!!.className)
        // The scanId extra must resolve to a task registered in ScanTaskManager.
        val scan = ScanTaskManager.getTaskByScanId(started.getStringExtra("scanId")!!)!!
        assertEquals("/sdcard/example.pdf", scan.pdfUri!!.path)
        assertEquals(2, scan.filterMode)

        DocExporter.open(activity, 3)
        // A second open with the matching number starts nothing: the prepared document is used up
        // by the first open.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
