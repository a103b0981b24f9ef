package com.dradenor.doc_common.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import com.dradenor.doc_common.ui.preview.RecordPreviewActivity
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ImageTask
import com.dradenor.doc_common.task.ImageTaskQueue
import com.dradenor.doc_common.task.ScanTask
import com.dradenor.doc_common.task.ScanTaskManager
import com.lantatec.yzune.wakeupschedule.net.Backend
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/** A saved scan record made the way the scanner makes one: pages processed by the backend, then saved. */
object DocPages {

    /**
     * This writes a PNG of [width] x [height] into the cache folder. It is filled with one
     * background colour, with a 40 px band of [band] across the top. PNG keeps these colours
     * exact.
     */
    fun picture(name: String, width: Int, height: Int, band: Int): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(200, 180, 120))
            drawRect(0f, 0f, width.toFloat(), 40f, Paint().apply { color = band })
        }
        val file = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        return file.absolutePath
    }

    /**
     * [block] runs on GlobalScope (Dispatchers.Default) while the backend idles until it ends.
     * getCompleted rethrows the block's failure.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun <T> await(block: suspend () -> T): T {
        val job: Deferred<T> = GlobalScope.async { block() }
        Backend.idleUntil { job.isCompleted }
        return job.getCompleted()
    }

    /**
     * FileProvider keeps its roots per authority for the whole JVM; each Robolectric test has its own
     * files folder, so the roots of an earlier test are dropped.
     */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** The intent of the next system share (chooser). */
    fun nextShare(compose: ComposeTestRule): Intent {
        var share: Intent? = null
        Backend.idleUntil {
            compose.waitForIdle()
            // nextStartedActivity pops the queue, so any activity started before the chooser is
            // dropped on the way.
            val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            // The intent wrapped in the chooser is returned, not the chooser itself.
            if (started?.action == Intent.ACTION_CHOOSER) share = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            share != null
        }
        return share!!
    }

    /** Opens the saved record's preview as the records list does, once it shows the record's name. */
    fun openPreview(compose: ComposeTestRule, scanId: String): ActivityScenario<RecordPreviewActivity> {
        // The name is read first, so the wait below knows which text to look for.
        val name = await { ZybDocCommon.database.scanDao().queryById(scanId) }!!.name
        val scenario = ActivityScenario.launch<RecordPreviewActivity>(
            RecordPreviewActivity.createIntent(ApplicationProvider.getApplicationContext(), scanId, "")
        )
        compose.waitUntil(10_000) { compose.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    /** A record of pages of the given band colours (red, green, ...), each 200x300. */
    fun record(vararg bands: Int): ScanTask {
        // Pages left queued by an earlier record would otherwise join this one.
        ImageTaskQueue.clearTask()
        // The file names restart at p0.png for every record.
        val pages = bands.mapIndexed { i, band -> ImageTask(picture("p$i.png", 200, 300, band)) }
        pages.forEach { ImageTaskQueue.enqueue(it) }
        // Every page must reach state 2 before the scan is made from the queue.
        Backend.idleUntil { pages.all { it.stateValue == 2 } }
        val scan = ScanTaskManager.createQueueTask()
        // The record's row must exist before it is marked a success.
        Backend.idleUntil { await { ZybDocCommon.database.scanDao().queryById(scan.scanId) } != null }
        await { scan.markSuccess().await() }
        return scan
    }

    /** Draws the activity's window into target/screenshots/<name>.png, as `mvn -Pstart test` does for the start. */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory.
        val out = File("target/screenshots/$name.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        return out
    }
}
