/*
 * Collects a host activity, theme, content view and frame styling through chained setters. build
 * then wraps the content in a FrameLayout that carries the background and padding. It shows that
 * frame in a BottomSheetDialog, with the margins as its layout params. withTheme and
 * setContentView must be called before build, or build returns null and shows nothing.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget.bottomsheetdialog

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Builds and shows a bottom sheet around one content view, with its theme, background, padding and margins. */
class BottomSheetBuilder {
    private var activity: Activity? = null
    private var theme = 0
    private var contentView: View? = null
    private var background: Drawable? = null
    /**
     * Held as left, top, right, bottom; all zero until set.
     */
    private val padding = IntArray(4)
    private val margin = IntArray(4)

    fun withTheme(activity: Activity, @StyleRes theme: Int) = apply {
        this.activity = activity
        this.theme = theme
    }

    fun setContentView(view: View) = apply { contentView = view }

    fun setBackground(drawable: Drawable?) = apply { background = drawable }

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) = apply {
        // copyInto overwrites the four slots of the fixed array in place.
        intArrayOf(left, top, right, bottom).copyInto(padding)
    }

    fun setMargin(left: Int, top: Int, right: Int, bottom: Int) = apply {
        intArrayOf(left, top, right, bottom).copyInto(margin)
    }

    /** Shows the sheet; null when the activity is gone or no content was set. */
    fun build(): BottomSheetDialog? {
        val host = activity ?: return null
        val content = contentView ?: return null
        // A finishing or destroyed activity can't host a dialog window, so nothing is shown.
        if (host.isFinishing || host.isDestroyed) return null
        val frame = FrameLayout(host).apply {
            background = this@BottomSheetBuilder.background
            setPadding(padding[0], padding[1], padding[2], padding[3])
            // The content fills the frame's width and keeps its own height.
            addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val dialog = BottomSheetDialog(host, theme)
        dialog.setContentView(frame, ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin[0], margin[1], margin[2], margin[3])
        })
        dialog.show()
        return dialog
    }
}
