package com.lantatec.yzune.wakeupschedule.widget.colorpicker

import android.app.AlertDialog
import android.graphics.Color
import androidx.fragment.app.FragmentActivity

/**
 * A colour choice for a form: a list of preset colours (the current one first); the pick is
 * handed to the activity when it is an [OnColorChangedListener].
 */
class ColorPicker private constructor() {
    private var color = Color.BLACK
    private var alphaEnabled = true

    interface OnColorChangedListener {
        fun onColorChanged(color: Int, pickerIndex: Int) = onColorSelected(pickerIndex, color)

        fun onColorSelected(dialogId: Int, color: Int) {}
    }

    fun setColor(color: Int) = apply { this.color = color }

    fun setAlphaEnabled(enabled: Boolean) = apply { alphaEnabled = enabled }

    fun show(activity: FragmentActivity) {
        // The current colour comes first; distinct drops a preset equal to it.
        val colors = (listOf(color) + PRESETS.map { Color.parseColor(it) }).distinct()
            .map { if (alphaEnabled) it else it or 0xFF000000.toInt() }
        AlertDialog.Builder(activity)
            .setItems(colors.map { String.format("#%06X", it and 0xFFFFFF) }.toTypedArray()) { _, which ->
                (activity as? OnColorChangedListener)?.onColorChanged(colors[which], 0)
            }
            .show()
    }

    companion object {
        val PRESETS = listOf("#FF7A7A", "#FFB266", "#F5D04C", "#7BCF7B", "#5CC9C0", "#6FA8FF", "#9A8CFF", "#E67FD8", "#A0A0A0")

        fun newBuilder() = ColorPicker()
    }
}
