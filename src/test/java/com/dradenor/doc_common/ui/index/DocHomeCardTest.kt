/*
 * Tests HomeScanFragment inside a bare FragmentActivity, with ZybDocCommon given a host provider
 * whose user is logged in. Records are inserted into ZybDocCommon's database before the fragment
 * is added. The tests then poll compose until the card renders and read the intent the click
 * starts from the host activity's shadow.
 */
package com.dradenor.doc_common.ui.index

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.fragment.app.FragmentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.db.entity.ScanEntity
import com.dradenor.doc_common.export.DefaultDocProvider
import com.dradenor.doc_common.export.DocCommonService
import com.dradenor.doc_common.export.ZybDocCommon
import com.dradenor.doc_common.ui.DocPages
import com.dradenor.doc_common.ui.index.fragment.home.HomeScanFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home card of the document library, embedded by a host whose user is logged in (README's example). */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocHomeCardTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The host's provider: the library's default one, with the host's user logged in. */
    private class LoggedInHost : DocCommonService by DefaultDocProvider() {
        // The only override: every other call goes to the library's default provider through
        // delegation.
        override fun isLoggedIn() = true
    }

    @Test
    fun theCardShowsTheThreeNewestRecordsAndOpensTheList() {
        ZybDocCommon.init(LoggedInHost())
        DocPages.await {
            // Four records s0 to s3, named 文件1 to 文件4, with both timestamps 1 to 4, so 文件4 is the
            // newest and 文件1 the oldest.
            ZybDocCommon.database.scanDao().insert(Array(4) { i ->
                ScanEntity("s$i", "", "文件${i + 1}", i + 1L, i + 1L, 1, 1, "")
            })
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its composition exists before the wait
        // starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeScanFragment()).commitNow()

        // 文件4 being the newest record, its appearance is taken as the card having loaded.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("文件4").fetchSemanticsNodes().isNotEmpty() }
        listOf("文件4", "文件3", "文件2").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        // With four records, the card shows three, so the oldest, 文件1, must be missing.
        assertTrue(compose.onAllNodesWithText("文件1").fetchSemanticsNodes().isEmpty())

        compose.onNodeWithText("查看文件列表").performClick()
        // The card's list button must start DcIndexActivity from the hosting activity.
        assertEquals(DcIndexActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
    }

    /** On Android 13 and later (SDK 35 here) "文档导入" opens the PDF picker, which needs no storage permission. */
    @Test
    fun documentImportOpensThePdfPicker() {
        ZybDocCommon.init(object : DocCommonService by LoggedInHost() {
            // Grants login at once, on top of LoggedInHost's isLoggedIn.
            override fun checkLogin(activity: Activity, callback: (Boolean) -> Unit) = callback(true)
        })
        DocPages.await { ZybDocCommon.database.scanDao().insert(arrayOf(ScanEntity("s", "", "文件", 1, 1, 1, 1, ""))) }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, HomeScanFragment()).commitNow()

        compose.waitUntil(10_000) { compose.onAllNodesWithText("文档导入").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("文档导入").performClick()
        // The click must start an ACTION_OPEN_DOCUMENT picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(host).nextStartedActivity?.action)
    }
}
