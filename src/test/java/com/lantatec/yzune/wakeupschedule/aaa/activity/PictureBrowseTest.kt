/*
 * Serves a real PNG and a path with no file from the Backend rule's test server, then opens
 * CommonWebPictureBrowseActivity on both at position 0. Backend.idleUntil runs the loop until the
 * first picture is drawn and the second one's failure toast appears, with no need to turn the
 * pager. The test then turns to page two, checks the counter, and leaves through the back button
 * to read the result code and position.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.widget.TouchImageView
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The picture browser: a web page's pictures downloaded and shown page by page; the last page shown goes back as the result. */
@RunWith(RobolectricTestRunner::class)
class PictureBrowseTest {
    /**
     * A JUnit rule, so its test server runs around each test and provides addFile and url().
     */
    @get:Rule
    val backend = Backend()

    @Test
    fun picturesAreDownloadedShownAndTurnedAndAFailedOneIsSaid() {
        // A 40×30 bitmap filled with red and compressed to PNG, so the browser receives decodable
        // image bytes.
        val bytes = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // addFile returns the url that serves these bytes.
        val picture = backend.server.addFile("browse-picture", bytes)
        // A path on the same server with nothing behind it, so this picture's download fails.
        val missing = backend.server.url() + "/multipart/file/no-such-picture"
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Opens with position 0, so the served picture is on the page shown first.
        val intent = CommonWebPictureBrowseActivity.createIntent(context, arrayListOf(picture, missing), 0)
        val controller = Robolectric.buildActivity(CommonWebPictureBrowseActivity::class.java, intent).setup()
        val activity = controller.get()

        // Each page's view has its position as its id.
        val first = activity.viewPager.findViewById<View>(0).findViewById<TouchImageView>(R.id.showImageView)
        // Each page's TouchImageView gets a drawable only after its download has been decoded.
        Backend.idleUntil { first.drawable != null }
        Backend.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.app_image_load_error), ShadowToast.getTextOfLatestToast())
        // The counter shows position + 1: position 0 reads "1", with the total of 2 shown as "/2".
        assertEquals("1", activity.findViewById<TextView>(R.id.tv_image_browser_current).text.toString())
        assertEquals("/2", activity.findViewById<TextView>(R.id.tv_image_browser_total).text.toString())

        // Changing currentItem updates the counter at once, with no idling needed.
        activity.viewPager.currentItem = 1
        assertEquals("2", activity.findViewById<TextView>(R.id.tv_image_browser_current).text.toString())
        activity.findViewById<View>(R.id.ibtn_image_browse_back).performClick()
        val result = shadowOf(activity)
        // Leaving by the back button returns result code 10000 and the last position shown, here
        // 1. The -1 default would show up if the extra were missing.
        assertEquals(10000, result.resultCode)
        assertEquals(1, result.resultIntent.getIntExtra(CommonWebPictureBrowseActivity.OUTPUT_POSITION_RESULT, -1))
    }
}
