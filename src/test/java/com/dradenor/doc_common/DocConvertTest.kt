/*
 * Runs the convert jobs of the document library against the Backend rule: pictures are drawn into
 * JPEG files and wrapped as ImageBeans. ConvertTaskHolder turns them into a task that is started
 * synchronously. The result is then checked as the zip the download link serves, as database rows,
 * or through the JS bridge of a preview page. Each asynchronous step goes through DocPages.await,
 * and the returned value is what gets asserted; the holder is unbound after every test.
 */
package com.dradenor.doc_common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.data.ImageBean
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTask
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.task.ExtractTextTask
import com.dradenor.doc_common.ui.convert.download.PreviewRepository
import com.dradenor.doc_common.ui.DocPages
import com.lantatec.yzune.wakeupschedule.aaa.activity.CommonCacheHybridActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The convert jobs of the document library as the app starts it (BaseApplication hands ZybDocCommon
 * its provider): pictures converted to a Word document or an Excel workbook by the backend and
 * downloaded, the converted record renamed and deleted, and the web actions of the preview pages
 * answering a page.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocConvertTest {

    /**
     * As a JUnit rule, the backend is set up and torn down around each test.
     */
    @get:Rule
    val backend = Backend()

    @After
    fun tearDown() {
        ConvertTaskHolder.unbind()
    }

    private fun picture(name: String, width: Int, height: Int): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // A flat fill is enough: the checks read page counts and the picture sizes, not pixels.
        Canvas(bitmap).drawColor(Color.rgb(220, 210, 190))
        val file = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The bitmap is freed only after compress has finished writing the file.
        bitmap.recycle()
        return file.absolutePath
    }

    private fun convert(type: ConvertType, vararg sizes: Pair<Int, Int>): ConvertTask =
        convert(type, sizes.mapIndexed { i, (w, h) -> ImageBean(picture("p$i.jpg", w, h), index = i) })

    private fun convert(type: ConvertType, pages: List<ImageBean>): ConvertTask {
        val task = ConvertTaskHolder.createTaskFromImages(type, pages)
        // Every task built here must reach CONVERT_SUCCESS, so a failing backend step fails the
        // test at this point rather than at a later read.
        assertEquals(ConvertState.CONVERT_SUCCESS, DocPages.await { task.syncStart() })
        return task
    }

    @Test
    fun picturesConvertToAWordDocumentThatDownloads() {
        val task = convert(ConvertType.WORD, 200 to 300, 300 to 200)
        assertTrue(task.getFileName().startsWith("Word"))
        assertTrue(task.getImages().all { it.cosKey.isNotEmpty() && File(it.correctPath).exists() })

        val entries = downloaded(task)
        // A Word document is a zip: the body plus one media entry for each of the two pictures.
        assertTrue(entries.keys.containsAll(listOf("word/document.xml", "word/media/image1.jpeg", "word/media/image2.jpeg")))
        // One <w:drawing> per page, so two pages must give exactly two.
        assertEquals(2, Regex("<w:drawing>").findAll(String(entries["word/document.xml"]!!)).count())
    }

    @Test
    fun picturesConvertToAnExcelWorkbookThatDownloads() {
        val task = convert(ConvertType.EXCEL, 200 to 300, 300 to 200)
        val sheet = String(downloaded(task)["xl/worksheets/sheet1.xml"]!!)
        // Captures the inline text of the first cell of each row: one row per page, "Page n:
        // picture WxH", with n counting from 1.
        val rows = Regex("<row [^>]*><c [^>]*><is><t>([^<]*)").findAll(sheet).map { it.groupValues[1] }.toList()
        assertEquals(listOf("Page 1: picture 200x300", "Page 2: picture 300x200"), rows)
    }

    /** The entries of the converted document, as its download link serves it. */
    private fun downloaded(task: ConvertTask): Map<String, ByteArray> {
        // getOrThrow turns a failed download lookup into a test failure that carries its cause.
        val download = DocPages.await { PreviewRepository().getDownloadPath(task.getTag()) }.getOrThrow()
        val entries = mutableMapOf<String, ByteArray>()
        // Reads each zip entry into memory keyed by its name; the loop ends when nextEntry returns
        // null.
        ZipInputStream(URL(download.downloadLink).openStream()).use { zip ->
            while (true) entries[(zip.nextEntry ?: break).name] = zip.readBytes()
        }
        return entries
    }

    @Test
    fun aConvertedRecordIsSavedRenamedAndDeleted() {
        val task = convert(ConvertType.WORD, 120 to 160)
        // The record is looked up only after markSuccess, and the dao must then find it by the
        // task's doc id.
        DocPages.await { task.markSuccess() }
        val dao = ZybDocCommon.database.scanDao()
        val saved = DocPages.await { dao.queryById(task.getDocId()) }!!
        // The saved record must carry type 1 for this Word task and the task's own tag.
        assertEquals(1, saved.type)
        assertEquals(task.getTag(), saved.tag)
        // One converted page must give exactly one image row.
        val page = DocPages.await { ZybDocCommon.database.imageDao().queryImages(task.getDocId()) }.single()

        DocPages.await { task.setName("合同") }
        assertEquals("合同", DocPages.await { dao.queryById(task.getDocId()) }!!.name)

        assertTrue(File(page.correctPath).exists())
        task.destroy()
        // The page file is removed after destroy returns, so the test polls until it is gone
        // before it checks that both rows are deleted.
        Backend.idleUntil { !File(page.correctPath).exists() }
        assertNull(DocPages.await { dao.queryById(task.getDocId()) })
        assertTrue(DocPages.await { ZybDocCommon.database.imageDao().queryImages(task.getDocId()) }.isEmpty())
    }

    @Test
    fun aPageTheBackendRefusesFailsTheUpload() {
        val notAPicture = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "x.jpg")
        // Text under a .jpg name: the backend refuses it, so the task ends in UPLOAD_FAILURE and
        // gets no tag.
        notAPicture.writeText("no picture")
        val task = ConvertTaskHolder.createTaskFromImages(ConvertType.WORD, listOf(ImageBean(notAPicture.absolutePath)))
        assertEquals(ConvertState.UPLOAD_FAILURE, DocPages.await { task.syncStart() })
        assertEquals("", task.getTag())
    }

    private fun pageCall(webView: HybridWebView, action: String, params: String, callbackId: String): JSONObject {
        // Calls the page's JS bridge the way the page would, with the action, its JSON params and
        // a callback id.
        val bridge = shadowOf(webView).getJavascriptInterface(HybridWebView.JS_INTERFACE_NAME) as HybridWebView.JsBridge
        bridge.call(action, params, callbackId)
        // Runs the main looper so the bridge's answer is evaluated back into the web view.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.contains("\"$callbackId\""))
        // The answer is a JS call with the callback id followed by the JSON result; for one ending
        // in "u1",{"url":["x"]}) the parsed object is {"url":["x"]}.
        return JSONObject(js.substringAfter("\"$callbackId\",").removeSuffix(")"))
    }

    @Test
    fun thePreviewPagesGetTheDocumentAndItsTexts() {
        // The text of the same pages: their upload is done once, for both conversions.
        val word = convert(ConvertType.WORD, 80 to 120, 90 to 90)
        val text = convert(ConvertType.EXTRACT_TEXT, word.getImages()) as ExtractTextTask
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Opens the words preview route in CommonCacheHybridActivity so that its web view carries
        // the bridge.
        val activity = Robolectric.buildActivity(
            CommonCacheHybridActivity::class.java,
            CommonCacheHybridActivity.createIntent(app, "zyb://dx-tools/page/wordsPreview/index")
        ).setup().get()

        // With docType 0 the url array must hold exactly the Word task's preview document.
        val urls = pageCall(activity.webView, "getWordUrl", """{"docType":0}""", "u1").getJSONArray("url")
        assertEquals(word.previewDocs(), listOf(urls.getString(0)))

        val texts = pageCall(activity.webView, "editPreviewText", """{"opType":1}""", "t1")
        // opType 1 returns status 1 and the texts 0-based: index 1 is the second page, the 90x90
        // one.
        assertEquals(1, texts.getInt("status"))
        assertEquals("Page 2: picture 90x90", texts.getJSONArray("pageText").getString(1))

        // opType 3 edits a page with pageIndex counting from 1: index 1 changes getTexts()[0].
        assertEquals(1, pageCall(activity.webView, "editPreviewText", """{"opType":3,"pageIndex":1,"content":"改"}""", "t2").getInt("status"))
        assertEquals("改", text.getTexts()[0])
        // pageIndex 3 with two pages is refused with status 0, and the call still answers.
        assertEquals(0, pageCall(activity.webView, "editPreviewText", """{"opType":3,"pageIndex":3,"content":"x"}""", "t3").getInt("status"))
    }
}
