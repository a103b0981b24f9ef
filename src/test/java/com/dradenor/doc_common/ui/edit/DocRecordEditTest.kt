/*
 * This Compose UI test runs DcScanEditorActivity under Robolectric on a 360x640dp xhdpi screen. It
 * inserts two scan records into the shared database and opens the editor with one of them
 * selected. It renames that record through the rename dialog, then reopens the editor with the
 * other record and deletes it. After each step it polls the DAO until the change is stored.
 */
package com.dradenor.doc_common.ui.edit

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.DocPages
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The records editor (DcScanEditorActivity, as the list's check box opens it): rename one record, delete another. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocRecordEditTest {
    /**
     * An empty compose rule is used because ActivityScenario launches the activity with its own
     * intent; the rule then finds that activity's compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openEditor(selectedId: String): ActivityScenario<DcScanEditorActivity> {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // FLAG_ACTIVITY_NEW_TASK is added because the intent is started from the application
        // context rather than from an activity.
        val scenario = ActivityScenario.launch<DcScanEditorActivity>(
            DcScanEditorActivity.createIntent(context, selectedId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Waits up to 10 seconds for the "已选择1项" text, which shows the editor has loaded with one
        // record selected.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("已选择1项").fetchSemanticsNodes().isNotEmpty() }
        return scenario
    }

    /**
     * Reads a record by id through DocPages.await. It returns null once the record is gone, which
     * the last step polls for.
     */
    private fun stored(id: String) = DocPages.await { ZybDocCommon.database.scanDao().queryById(id) }

    @Test
    fun theSelectedRecordIsRenamedAndAnotherDeleted() {
        DocPages.await {
            // Two records with ids "a" and "b" and different names, so the rename of "a" can be
            // checked on its own.
            ZybDocCommon.database.scanDao().insert(arrayOf(
                ScanEntity("a", "", "数学作业", 1, 1, 2, 1, ""), ScanEntity("b", "", "英语笔记", 2, 2, 1, 1, "")))
        }
        val renaming = openEditor("a")
        // The editor is full screen: the system bars are hidden until swiped in.
        renaming.onActivity {
            assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                WindowCompat.getInsetsController(it.window, it.window.decorView).systemBarsBehavior)
        }
        compose.onNodeWithText("重命名").performClick()
        // The rename field is found as the node that has a set-text action. performTextReplacement
        // replaces the old name instead of appending to it.
        compose.onNode(hasSetTextAction()).performTextReplacement("期中复习")
        compose.onNodeWithText("确定").performClick()
        Backend.idleUntil { stored("a")?.name == "期中复习" }
        // The first scenario is closed before reopening, so the node lookups only see one editor's
        // content.
        renaming.close()

        openEditor("b")
        compose.onNodeWithText("删除").performClick()
        // The text "删除" appears both on the toolbar button and in the confirm dialog, so the
        // dialog's button is chosen by its dialog ancestor.
        compose.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        // Deletion is checked in storage: the lookup by id returns null.
        Backend.idleUntil { stored("b") == null }
    }
}
