/*
 * These Robolectric tests cover DcDownloadActivity. Each test first runs a real image-to-Word
 * conversion against the Backend rule's server, then opens the download page for that task and
 * waits through Backend.idleUntil until the saved file's path is shown. One test checks that the
 * saved file is a .docx zip and that the page shows its size and operations. The other fakes a
 * cellular network and confirms the size prompt before the download starts. tearDown restores the
 * shared task holder and provider so the overrides do not carry into other tests.
 */
package com.dradenor.doc_common.ui.convert

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.R
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.DefaultDocProvider
import com.dradenor.doc_common.export.DocCommonService
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTask
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.convert.download.DcDownloadActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import java.io.File
import java.util.Locale
import java.util.zip.ZipFile
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The download page of a converted document, as a host that grants storage opens it. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocDownloadTest {

    /**
     * Backend is a JUnit rule. Its server's url() builds the document link in the cellular test.
     */
    @get:Rule
    val backend = Backend()

    @After
    fun tearDown() {
        // Unbinding clears the task created by convertedTask. Re-initialising with
        // DefaultDocProvider replaces the storage-granting provider that convertedTask installed.
        ConvertTaskHolder.unbind()
        ZybDocCommon.init(DefaultDocProvider())
    }

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** A page converted to a Word document on the server, as a host that grants storage has it. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun convertedTask(): ConvertTask {
        // Delegates every service call to DefaultDocProvider except checkStorage, which answers
        // true at once so the storage check passes without asking.
        ZybDocCommon.init(object : DocCommonService by DefaultDocProvider() {
            override fun checkStorage(activity: Activity, callback: (Boolean) -> Unit) = callback(true)
        })
        // A 120x160 light-grey JPEG at quality 90, written to the cache dir, is the single page
        // sent for conversion.
        val bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.LTGRAY) }
        val picture = File(app.cacheDir, "page.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        val task = ConvertTaskHolder.createTaskFromImages(ConvertType.WORD, listOf(ImageBean(picture.path)))
        // syncStart runs in GlobalScope so the test thread stays free to drive Backend.idleUntil.
        // Once the job has completed, getCompleted returns the final state instead of throwing.
        val job = GlobalScope.async { task.syncStart() }
        Backend.idleUntil { job.isCompleted }
        assertEquals(ConvertState.CONVERT_SUCCESS, job.getCompleted())
        return task
    }

    @Test
    fun aConvertedDocumentDownloadsToTheDocumentsFolder() {
        val task = convertedTask()
        // Opens the page with the task's tag and the extra argument "2", the same value the
        // cellular test passes.
        val page = Robolectric.buildActivity(
            DcDownloadActivity::class.java, DcDownloadActivity.createIntent(app, task.getTag(), "2")
        ).setup().get()
        val location = page.findViewById<TextView>(R.id.download_tv_location)
        Backend.idleUntil { location.visibility == View.VISIBLE }

        // The location view's text is taken as the path of the saved file.
        val file = File(location.text.toString())
        assertTrue(file.name, file.name.endsWith(".docx"))
        // A .docx is a zip package, so finding word/document.xml inside it shows the content is a
        // Word document and not just a file with that name.
        ZipFile(file).use { assertTrue(it.getEntry("word/document.xml") != null) }
        // The page tells the size of the document downloaded.
        assertEquals(String.format(Locale.ENGLISH, "%.2fKB", file.length() / 1024f), page.findViewById<TextView>(R.id.download_file_size).text)
        // After the download the operations row is expected to be visible. The size line above is
        // formatted so that, for example, 3072 bytes reads "3.00KB".
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_download_ops).visibility)
    }

    @Test
    fun onMobileDataALargeDocumentDownloadsOnceTheUserConfirms() {
        val task = convertedTask()
        // The shadow of the active network is given the internet capability and a cellular
        // transport, so the page sees a mobile-data connection.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        })
        // Points at the test server's file path for this task's tag.
        val link = backend.server.url() + "/dxapp/docconvert/file/" + task.getTag()
        // This intent overload passes the name "report", a declared size of 60L*1024*1024 =
        // 62,914,560 bytes, the type "docx", the link and the tag. That declared size is over the
        // 50 MiB threshold that the comment below relies on.
        val page = Robolectric.buildActivity(DcDownloadActivity::class.java,
            DcDownloadActivity.createIntent(app, "report", 60L * 1024 * 1024, "docx", link, task.getTag(), "2")).setup().get()

        // 50 MiB or more on mobile data: the page asks first, and "确定" starts the download.
        ShadowDialog.getLatestDialog().findViewById<View>(com.dradenor.lib.R.id.iknow_alert_dialog_button1).performClick()
        val location = page.findViewById<TextView>(R.id.download_tv_location)
        Backend.idleUntil { location.visibility == View.VISIBLE }
        // The saved file name starts with the name passed in the intent.
        assertTrue(File(location.text.toString()).name.startsWith("report"))
    }
}
