/*
 * chooseFile opens ShareWebActivity on a page url and calls its chrome client's onShowFileChooser
 * with accept types and a callback that records what the page would receive. It then clicks the
 * dialog item with the given text and feeds the image picker the given result through
 * receiveResult. The callback's value is returned, so each test checks exactly what the page's
 * file input gets back.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lantatec.yzune.wakeupschedule.BaseApplication
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The share web screen answers a page's file input with the file the user picks. */
@RunWith(RobolectricTestRunner::class)
class ShareWebFileChooserTest {
    /**
     * Depth-first search for the first TextView whose text equals the argument; returns null when
     * there is none.
     */
    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * Only the accept types vary; the mode is single open, capture is off, and there is no title
     * or filename hint.
     */
    private fun params(vararg types: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    private fun chooseFile(types: Array<String>, item: String, result: Int, data: Intent?): Array<Uri>? {
        val app = ApplicationProvider.getApplicationContext<BaseApplication>()
        val activity = Robolectric.buildActivity(
            ShareWebActivity::class.java,
            ShareWebActivity.createIntent(app, "zyb://wakeup-core/page/pages/studyHome/index")
        ).setup().get()
        val webView = activity.webView
        // Starts as an empty array, not null, so a null result proves the callback ran and was
        // handed null.
        var picked: Array<Uri>? = arrayOf()
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { picked = it }, params(*types))
        // Idling lets the chooser dialog show before its items are searched.
        shadowOf(Looper.getMainLooper()).idle()

        // The !! fails the test if the dialog has no item with that text.
        find(ShadowDialog.getLatestDialog().window!!.decorView, item)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.provider.action.PICK_IMAGES", started.intent.action)
        shadowOf(activity).receiveResult(started.intent, result, data)
        return picked
    }

    @Test
    fun pickedImageGoesBackToThePage() {
        val uri = Uri.parse("content://media/picked/1")
        // RESULT_OK with a data uri reaches the page as a one-element array holding that uri.
        val picked = chooseFile(arrayOf("image/png", ".pdf"), "选择照片", Activity.RESULT_OK, Intent().setData(uri))
        assertArrayEquals(arrayOf(uri), picked)
    }

    @Test
    fun cancelledPickerAnswersThePageWithNothing() {
        // A cancelled picker with no data answers the page with null.
        assertNull(chooseFile(arrayOf("image/*", "video/*"), "选择照片", Activity.RESULT_CANCELED, null))
    }
}
