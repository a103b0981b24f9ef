package com.dradenor.doc_common.ui

import android.graphics.Color
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.ui.preview.RecordPreviewActivity
import com.dradenor.doc_common.ui.scan.sort.ImageSortActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** One saved record in its preview: its pages, the page manager and the export (page select) entries. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocRecordPreviewTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aRecordShowsItsPagesAndOpensThePageManagerAndTheSelection() {
        val scan = DocPages.record(Color.RED, Color.GREEN)
        DocPages.openPreview(compose, scan.scanId).use { scenario ->
            lateinit var preview: RecordPreviewActivity
            // The preview is kept so its started activities can be read below.
            scenario.onActivity { preview = it }

            // The page manager is the last tool of the tool row, the last of the screen's scrolling rows (after the
            // pager and the thumbnails); the row is found by its place, as its first tools scroll out of the tree.
            compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("页面管理"))
            compose.onNodeWithText("页面管理").performClick()
            // nextStartedActivity pops the intent, so the read after the export tap sees only the
            // page select's intent.
            val sort = shadowOf(preview).nextStartedActivity
            assertEquals(ImageSortActivity::class.java.name, sort.component!!.className)
            // The page manager gets the record's id under "SORT_SCAN_ID"; the page select gets it
            // under "EXTRA_RECORD_ID".
            assertEquals(scan.scanId, sort.getStringExtra("SORT_SCAN_ID"))

            compose.onNodeWithText("导出").performClick()
            val select = shadowOf(preview).nextStartedActivity
            assertEquals("com.dradenor.doc_common.ui.preview.SelectImageActivity", select.component!!.className)
            assertEquals(scan.scanId, select.getStringExtra("EXTRA_RECORD_ID"))
        }
    }
}
