/*
 * Tests the two export pages under Robolectric. On DcExportActivity, a picture converted to Word,
 * or a task switched to Excel, is exported and shared. On ExportActivity, a scan record is
 * exported to PDF. Each export is observed through the share intent that DocPages.nextShare
 * catches and through the latest toast. Provider overrides are installed in ZybDocCommon, and the
 * global task holder and provider are reset after every test.
 */
package com.dradenor.doc_common.ui.convert

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.data.ConvertState
import com.dradenor.doc_common.data.ConvertType
import com.dradenor.doc_common.export.DefaultDocProvider
import com.dradenor.doc_common.export.DocCommonService
import com.dradenor.doc_common.export.DocumentConverter
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.task.ConvertTaskHolder
import com.dradenor.doc_common.ui.DocPages
import com.dradenor.doc_common.ui.convert.export.DcExportActivity
import com.dradenor.doc_common.ui.index.DcIndexActivity
import com.dradenor.doc_common.ui.scan.export.ExportActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The export pages: the converted document, and a scan's PDF (its own export page), exported and handed to a share. */
@RunWith(AndroidJUnit4::class)
class DocExportTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Runs before every test, so each one starts with DocPages' file provider roots forgotten.
     */
    @Before
    fun forgetFileProviderRoots() = DocPages.forgetFileProviderRoots()

    @After
    fun tearDown() {
        // Unbinding comes first, because the export page reads whichever task the holder still
        // has.
        ConvertTaskHolder.unbind()
        ZybDocCommon.init(DefaultDocProvider())
    }

    /** A host that grants storage. */
    private fun grantStorage() = ZybDocCommon.init(object : DocCommonService by DefaultDocProvider() {
        // Grants storage at once, so an export goes straight to the share without a permission
        // prompt.
        override fun checkStorage(activity: Activity, callback: (Boolean) -> Unit) = callback(true)
    })

    /** The file the next system share (chooser) carries. */
    private fun sharedFile(): String = DocPages.nextShare(compose).getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path!!

    @Test
    fun aPictureConvertedToWordIsExportedFromTheExportPage() {
        grantStorage()
        // Converts a single blue 200×300 picture to Word, with needSave set to true, and registers
        // the task in ConvertTaskHolder.
        DocumentConverter.convert(app as Context, DocPages.picture("page.png", 200, 300, Color.BLUE), ConvertType.WORD, needSave = true)
        val task = ConvertTaskHolder.getFirstTask()!!
        // The export page is opened only after success, since it shows the finished task.
        Backend.idleUntil { task.getStateLive().value == ConvertState.CONVERT_SUCCESS }

        // The intent carries no task, so the page must take its task from ConvertTaskHolder.
        ActivityScenario.launch<DcExportActivity>(DcExportActivity.createIntent(app)).use {
            compose.onNodeWithText("文件导出分享").assertExists()
            compose.onNodeWithText(task.getFileName()).assertExists()
            compose.onNodeWithText("导出word文件").performClick()
            val path = sharedFile()
            // The path is passed as the failure message, so a wrong extension shows the actual
            // file.
            assertTrue(path, path.endsWith(".docx"))
            assertEquals("Word已下载到手机", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun theExportPageShowsTheTypeTheConvertPageSwitchedTo() {
        // No storage grant here, because this test never exports.
        DocumentConverter.convert(app as Context, DocPages.picture("page.png", 200, 300, Color.BLUE), ConvertType.WORD, needSave = true)
        val word = ConvertTaskHolder.getFirstTask()!!
        Backend.idleUntil { word.getStateLive().value == ConvertState.CONVERT_SUCCESS }
        // The convert page's Excel tab: a task of that type is made from the same pages and converted.
        ConvertViewModel().refreshTask(ConvertType.EXCEL)
        // refreshTask must have created a second task of type EXCEL next to the Word one.
        val excel = ConvertTaskHolder.findTask(ConvertType.EXCEL)!!
        // await runs syncStart and hands back the state it ends in, which must be success.
        assertEquals(ConvertState.CONVERT_SUCCESS, DocPages.await { excel.syncStart() })

        ActivityScenario.launch<DcExportActivity>(DcExportActivity.createIntent(app)).use {
            compose.onNodeWithText("导出Excel文件").assertExists()
            // fetchSemanticsNodes gives an empty list rather than failing, so an absent Word
            // button can be asserted.
            assertEquals(0, compose.onAllNodesWithText("导出word文件").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun aScansPdfIsExportedAndSharedFromItsExportPage() {
        grantStorage()
        // A scan record built from a red and a green picture; its scanId opens the scan's own
        // export page.
        val scan = DocPages.record(Color.RED, Color.GREEN)
        ActivityScenario.launch<ExportActivity>(ExportActivity.createIntent(app, scan.scanId, true)).use {
            compose.onNodeWithText("导出PDF文件").performClick()
            val path = sharedFile()
            assertTrue(path, path.endsWith(".pdf"))
            assertEquals("PDF已下载到手机", ShadowToast.getTextOfLatestToast())
            // The tip's "check" opens the records list, where the scan is saved.
            compose.onNodeWithText("去查看").performClick()
            // The start is read from the application's shadow, where this test expects the tip to
            // record it.
            assertEquals(DcIndexActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }
}
