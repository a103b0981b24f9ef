/*
 * Runs the scan jobs of the library against the Backend rule. Pictures with a blue band are
 * enqueued as ImageTasks and processed, then one is cropped and the other turned grey. They are
 * then gathered into a ScanTask record and either exported to PDF or renamed and deleted. The
 * queue is cleared before each test, and progress is polled through task states with
 * Backend.idleUntil: the tests wait for state 2 as done and 3 as failed. Database reads and
 * asynchronous calls go through DocPages.await.
 */
package com.dradenor.doc_common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.data.FilterType
import com.dradenor.doc_common.export.DefaultDocProvider
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTask
import com.dradenor.doc_common.task.ScanTaskManager
import com.dradenor.doc_common.ui.DocPages
import com.lantatec.yzune.wakeupschedule.net.Backend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The scan jobs of the document library as the app starts it (BaseApplication hands ZybDocCommon
 * its provider): pages processed by the backend (crop, filter), saved as a record, exported to a
 * PDF, renamed and deleted.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocScanTest {

    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() {
        // Drops image tasks an earlier test left in the queue so they don't mix into this test's
        // waits.
        ImageTaskQueue.clearTask()
    }

    private fun picture(name: String, width: Int, height: Int): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(200, 180, 120))
            // The band from y 20 to 60 is what the grey check at (120, 40) later samples.
            drawRect(20f, 20f, width - 20f, 60f, Paint().apply { color = Color.rgb(30, 60, 160) })
        }
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Held (and freed) after the native compress: a bitmap that is unreachable during it may be freed under it.
        bitmap.recycle()
        return file.absolutePath
    }

    private fun size(path: String): Pair<Int, Int> {
        // With inJustDecodeBounds only the header is read: decodeFile returns no bitmap but fills
        // outWidth and outHeight.
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, o)
        return o.outWidth to o.outHeight
    }

    /** Two pages: processed, one cropped, one turned grey, saved as a record, exported to a PDF. */
    private fun scanTwoPages(): ScanTask {
        val first = ImageTask(picture("a.jpg", 200, 300))
        val second = ImageTask(picture("b.jpg", 240, 320))
        ImageTaskQueue.enqueue(first)
        ImageTaskQueue.enqueue(second)
        Backend.idleUntil { first.stateValue == 2 && second.stateValue == 2 }
        // After processing, the page's file must sit under the library's images directory.
        assertTrue(File(first.resolveSourcePath()).path.startsWith(ZybDocCommon.imagesDirectory))

        // The paths after the first pass are kept so the next wait can tell when each task has
        // written a new file.
        val processed = first.resolveSourcePath() to second.resolveSourcePath()
        // The four points span x 10 to 110 and y 10 to 60, so the cropped page must be 100 by 50,
        // with no rotation.
        first.cropAndRotate(0f, """[{"x":10,"y":10},{"x":110,"y":10},{"x":110,"y":60},{"x":10,"y":60}]""", "none")
        second.reprocessWithFilter(FilterType.GREY.modeValue)
        // State 2 alone may still be left from the first pass, so the wait also requires a changed
        // path.
        Backend.idleUntil {
            first.stateValue == 2 && first.resolveSourcePath() != processed.first &&
                second.stateValue == 2 && second.resolveSourcePath() != processed.second
        }
        assertEquals(100 to 50, size(first.resolveSourcePath()))
        val greyPage = BitmapFactory.decodeFile(second.resolveSourcePath())
        // (120, 40) lies in the band of the 240 wide page; the band was drawn with red 30 and blue
        // 160, so red and blue within 3 of each other means the filter made it grey.
        val grey = greyPage.getPixel(120, 40)
        greyPage.recycle()
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) <= 3)

        val scan = ScanTaskManager.createQueueTask()
        // markSuccess waits until the queue task's record exists in the database.
        Backend.idleUntil { DocPages.await { ZybDocCommon.database.scanDao().queryById(scan.scanId) } != null }
        DocPages.await { scan.markSuccess().await() }
        return scan
    }

    @Test
    fun scannedPagesAreSavedAsARecordAndExportToPdf() {
        assertTrue(ZybDocCommon.provider is DefaultDocProvider)
        val scan = scanTwoPages()

        val record = DocPages.await { ZybDocCommon.database.scanDao().query(scan.scanId) }!!
        // The record and each of its pages must be marked with export status 1, and every filtered
        // file must be on disk.
        assertEquals(1, record.entity.exportStatus)
        assertEquals(2, record.images.size)
        assertTrue(record.images.all { it.exportStatus == 1 && File(it.filterPath).exists() })

        val pdf = File(DocPages.await { scan.exportPDF().await() }.getOrThrow())
        // ISO_8859_1 maps each byte to one character, so the PDF header and the page count can be
        // searched as text; /Count 2 means one page per scanned picture.
        val text = pdf.readBytes().toString(Charsets.ISO_8859_1)
        assertTrue(text.startsWith("%PDF-1.4"))
        assertTrue(text.contains("/Count 2"))
    }

    @Test
    fun aPageTheBackendRefusesIsMarkedFailed() {
        val notAPicture = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "c.jpg")
        notAPicture.writeText("no picture")
        val page = ImageTask(notAPicture.absolutePath)
        ImageTaskQueue.enqueue(page)
        // Both the task state and its dispatch state must read 3 for a refused page.
        Backend.idleUntil { page.stateValue == 3 }
        assertEquals(3, page.dispatchState)
    }

    @Test
    fun aRecordIsRenamedAndDeletedWithItsFiles() {
        val scan = scanTwoPages()
        DocPages.await { scan.rename("作业") }
        val entity = DocPages.await { ZybDocCommon.database.scanDao().queryById(scan.scanId) }!!
        assertEquals("作业", entity.name)
        val images = DocPages.await { ZybDocCommon.database.imageDao().queryImages(scan.scanId) }
        assertNotEquals(0, images.size)

        // Deleting the scan must remove its row, its image rows and their filtered files.
        DocPages.await { DocCacheManager.deleteScans(listOf(entity)) }
        assertNull(DocPages.await { ZybDocCommon.database.scanDao().queryById(scan.scanId) })
        assertTrue(DocPages.await { ZybDocCommon.database.imageDao().queryImages(scan.scanId) }.isEmpty())
        // The image list was read before the delete, so its paths can still be checked for
        // removal.
        assertFalse(images.any { File(it.filterPath).exists() })
    }
}
