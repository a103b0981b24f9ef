/*
 * Tests the document library's records list: DcIndexActivity's compose screen and DcScanViewModel.
 * The tests use the database that ZybDocCommon already holds. Records are inserted through the
 * scan DAO inside DocPages.await before the page or the view model reads them. UI checks poll
 * compose for up to 10 s, and model checks wait on uiState until it reaches PageState.Success.
 */
package com.dradenor.doc_common.ui.index

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.DocPages
import com.dradenor.doc_common.ui.index.fragment.DcScanViewModel
import com.dradenor.doc_common.ui.index.fragment.PageState
import com.dradenor.doc_common.ui.preview.RecordPreviewActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The records list of the document library (DcIndexActivity with DcScanFragment), on the database
 * the app's start bound (BaseApplication hands ZybDocCommon its provider, owner "").
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocIndexTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openRecordsList(): ActivityScenario<DcIndexActivity> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // FLAG_ACTIVITY_NEW_TASK is needed because an activity is started from the application
        // context, not from an activity.
        return ActivityScenario.launch<DcIndexActivity>(
            DcIndexActivity.createIntent(context, "test").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The saved records are listed, newest first; a tap opens the record's preview. */
    @Test
    fun recordsListShowsTheRecordsAndOpensOne() {
        // 英语笔记 has the later time (1_700_000_100_000 > 1_700_000_000_000), so it heads the
        // newest-first list; the wait below keys on it.
        DocPages.await {
            ZybDocCommon.database.scanDao().insert(arrayOf(
                record("a", "数学作业", "作业", 1_700_000_000_000), record("b", "英语笔记", "", 1_700_000_100_000)))
        }
        val scenario = openRecordsList()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("英语笔记").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("全部").assertIsDisplayed()
        compose.onNodeWithText("数学作业").assertIsDisplayed()
        scenario.onActivity { DocPages.screenshot(it, "doc_records") }

        compose.onNodeWithText("数学作业").performClick()
        scenario.onActivity {
            val started = shadowOf(it).nextStartedActivity
            assertEquals(RecordPreviewActivity::class.java.name, started.component?.className)
            // The preview must receive the tapped record's id "a" under EXTRA_RECORD_ID.
            assertEquals("a", started.getStringExtra("EXTRA_RECORD_ID"))
        }
    }

    /** With no records the list shows its empty state. */
    @Test
    fun emptyRecordsListShowsItsEmptyState() {
        openRecordsList()
        // Matches on a substring, so the assertion holds whatever text follows the empty-state
        // message.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("当前没有文件", substring = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("导入PDF").assertIsDisplayed()
    }

    /**
     * Both timestamps get the same time, which the order checks rely on; the other fields are
     * fixed except the tag.
     */
    private fun record(id: String, name: String, tag: String, time: Long) =
        ScanEntity(id, "", name, time, time, 2, 1, "", scanTag = tag)

    /**
     * A missing tab gives null instead of throwing, so the assertion reports the difference.
     */
    private fun names(list: List<ScanEntity>?) = list?.map { it.name }

    /** "全部" first with every record, then one tab per scan tag; the sort toggle reverses each tab. */
    @Test
    fun recordsAreGroupedInTabsByTagAndTheSortToggles() {
        // Times 1 to 4 make D the newest; A has an empty tag, B and C share 作业, and D alone is 笔记.
        DocPages.await {
            ZybDocCommon.database.scanDao().insert(arrayOf(
                record("a", "A", "", 1), record("b", "B", "作业", 2),
                record("c", "C", "作业", 3), record("d", "D", "笔记", 4)))
        }
        val model = DcScanViewModel()
        // The model loads asynchronously, so its state is polled until it reaches Success.
        Backend.idleUntil { model.uiState.value.pageState is PageState.Success }
        val tabs = (model.uiState.value.pageState as PageState.Success).map
        // keys.first() checks order, so the map must keep 全部 ahead of the tag tabs.
        assertEquals("全部", tabs.keys.first())
        // A's empty tag produces no tab of its own; A only appears under 全部.
        assertEquals(setOf("全部", "作业", "笔记"), tabs.keys)
        assertEquals(listOf("D", "C", "B", "A"), names(tabs["全部"]))
        assertEquals(listOf("C", "B"), names(tabs["作业"]))

        // The state is read right after the toggle without waiting, so toggleSort must update
        // uiState synchronously.
        model.toggleSort()
        val sorted = (model.uiState.value.pageState as PageState.Success).map
        assertEquals(false, model.uiState.value.isDescSort)
        assertEquals(listOf("A", "B", "C", "D"), names(sorted["全部"]))
        // Each tab is reversed on its own: 作业 goes from C,B to B,C.
        assertEquals(listOf("B", "C"), names(sorted["作业"]))
    }
}
