package com.zhihu.matisse.ui

import android.app.Application
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zhihu.matisse.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The full-screen preview shows a picture, offers a player for a video, and closes without a Uri. */
@RunWith(RobolectricTestRunner::class)
class PicturePreviewActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun open(uri: Uri?) = Robolectric.buildActivity(PicturePreviewActivity::class.java,
        if (uri == null) PicturePreviewActivity.createIntent(app, null) else PicturePreviewActivity.createIntent(app, uri)).setup().get()

    @Test
    fun aPictureShowsWithoutAPlayButtonAndAVideoOffersOneThatSaysWhenNoPlayerIsThere() {
        val picture = open(Uri.fromFile(File(app.cacheDir, "page.jpg").apply { writeBytes(ByteArray(4)) }))
        assertEquals(View.GONE, picture.findViewById<View>(R.id.video_play_button).visibility)

        val video = open(Uri.fromFile(File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(4)) }))
        val play = video.findViewById<View>(R.id.video_play_button)
        assertEquals(View.VISIBLE, play.visibility)
        shadowOf(app).checkActivities(true)
        play.performClick()
        assertEquals(app.getString(R.string.error_no_video_activity), ShadowToast.getTextOfLatestToast())

        video.findViewById<View>(R.id.button_back).performClick()
        assertTrue(video.isFinishing)
    }

    @Test
    fun withoutAUriTheScreenClosesAtOnce() {
        assertTrue(open(null).isFinishing)
    }
}
