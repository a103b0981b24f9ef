package com.dradenor.doc_common.ui

import android.content.Intent
import android.graphics.Color
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dradenor.doc_common.ui.preview.ImagePreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A page of a saved record, opened full screen from its preview: the pages turn, and back closes it. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DocImagePreviewTest {

    @get:Rule
    val backend = Backend()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aTappedPageOpensFullScreenAndThePagesTurn() {
        // Three pages, so the full-screen counter starts at "1/3" and one swipe must show "2/3".
        val scan = DocPages.record(Color.RED, Color.GREEN, Color.BLUE)
        lateinit var full: Intent
        DocPages.openPreview(compose, scan.scanId).use { scenario ->
            // The preview's pager is the screen's first scrolling node; a tap on its page opens it full screen.
            compose.onAllNodes(hasScrollAction()).onFirst().performClick()
            // The started intent is read while the preview is still open, because `use` closes the
            // preview when the block ends.
            scenario.onActivity { full = shadowOf(it).nextStartedActivity }
        }
        assertEquals(ImagePreviewActivity::class.java.name, full.component!!.className)

        // The full-screen page is launched from the intent the preview started, not from one built
        // here.
        ActivityScenario.launch<ImagePreviewActivity>(full).use { scenario ->
            lateinit var page: ImagePreviewActivity
            scenario.onActivity { page = it }
            // This waits up to 10 s for the first page and its counter to show.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("1/3").fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeLeft() }
            // One left swipe turns exactly one page.
            compose.onNodeWithText("2/3").assertExists()

            // The back button is the screen's first picture (the pages' pictures follow it).
            compose.onAllNodes(hasContentDescription("")).onFirst().performClick()
            // isFinishing turns true as soon as finish() is called, so no wait is needed.
            assertTrue(page.isFinishing)
        }
    }
}
