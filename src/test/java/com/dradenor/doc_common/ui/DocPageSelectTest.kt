/*
 * Exports a saved three-page record. The record's preview export button starts the page select
 * screen, and that intent is relaunched on its own scenario. There, a second page is selected, the
 * choice is shared as pictures, and then it is exported as a PDF. Shares are caught through
 * DocPages.nextShare, which unwraps the system chooser.
 */
package com.dradenor.doc_common.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.preview.SelectImageActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A saved record's export: its preview's export button opens the page select, whose choice is shared or made a PDF. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocPageSelectTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * This must run before any share, so FileProvider builds its roots from this test's files
     * folder.
     */
    @Before
    fun forgetFileProviderRoots() = DocPages.forgetFileProviderRoots()

    @Test
    fun selectedPagesAreSharedAsPicturesAndExportedAsAPdf() {
        val scan = DocPages.record(Color.RED, Color.GREEN, Color.BLUE)
        // Reads the stored record with its images; these are sorted by imageIndex so that pages[i]
        // is the i-th page shown.
        val record = DocPages.await { ZybDocCommon.database.scanDao().query(scan.scanId) }!!
        val pages = record.images.sortedBy { it.imageIndex }
        lateinit var select: Intent
        DocPages.openPreview(compose, scan.scanId).use { scenario ->
            compose.onNodeWithText("导出").performClick()
            scenario.onActivity { select = shadowOf(it).nextStartedActivity }
        }
        assertEquals(SelectImageActivity::class.java.name, select.component!!.className)

        ActivityScenario.launch<SelectImageActivity>(select).use {
            // The preview's shown page comes selected; a tap on the third page's number adds it.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("已选择1页").fetchSemanticsNodes().isNotEmpty() }
            // Page numbers label the thumbnails, so "3" selects the third page next to the
            // preselected first page.
            compose.onNodeWithText("3").performClick()
            compose.onNodeWithText("已选择2页").assertExists()

            compose.onNodeWithText("导出").performClick()
            compose.onNodeWithText("其他").performClick()
            val pictures = DocPages.nextShare(compose)
            assertEquals(Intent.ACTION_SEND_MULTIPLE, pictures.action)
            val shared = pictures.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { it.lastPathSegment }
            // The shared URIs end with the file names of the first and third pages' filtered
            // pictures, in page order.
            assertEquals(listOf(pages[0], pages[2]).map { File(it.filterPath).name }, shared)

            compose.onNodeWithText("导出").performClick()
            compose.onNodeWithText("导出PDF文件").performClick()
            val pdf = DocPages.nextShare(compose).getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The PDF is named after the record.
            assertEquals("${record.entity.name}.pdf", pdf.lastPathSegment)
            assertEquals("PDF已下载到手机", ShadowToast.getTextOfLatestToast())
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "${record.entity.name}.pdf")
            // ISO-8859-1 maps each byte to one character, so the binary PDF can be searched as
            // text; its page tree's "/Count 2" shows that the two selected pages went in.
            assertTrue(file.readBytes().toString(Charsets.ISO_8859_1).contains("/Count 2"))
        }
    }
}
