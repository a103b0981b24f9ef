/*
 * Shows a code in boxes that only display it. A transparent EditText over them takes every key,
 * and its watcher copies character i into box i, so the field's text is the code. CODE_LENGTH sets
 * both the number of boxes and the field's length limit. Focus requests go to that field, and
 * getEditContent reads from it.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.lantatec.yzune.wakeupschedule.R

/**
 * Entry of a login code: one box per digit over a hidden field that takes the typing. The listener
 * hears each change and the moment the last digit is in.
 */
class SecurityCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface InputCompleteListener {
        fun onInputComplete()
        fun onInputChanged(complete: Boolean)
    }

    /**
     * Makes one box per code position, so the row always has CODE_LENGTH boxes.
     */
    private val boxes = List(CODE_LENGTH) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 22f
            setBackgroundResource(R.drawable.login_code_box)
        }
    }
    private val editText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length filter stops input at CODE_LENGTH characters, so the text can reach six and
        // go no further.
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        // Transparent text, no background and no cursor leave the boxes as the only visible sign
        // of the typing.
        setTextColor(Color.TRANSPARENT)
        setBackgroundColor(Color.TRANSPARENT)
        isCursorVisible = false
    }
    private var listener: InputCompleteListener? = null

    init {
        val row = LinearLayout(context)
        // Each box takes an equal share of the width. The 8-pixel end margin is added after every
        // box, including the last.
        boxes.forEach { row.addView(it, LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { marginEnd = 8 }) }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the row, the field is drawn on top and receives the touches meant for the
        // boxes.
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Boxes past the text's length are blanked, so deleting a digit empties its box.
                boxes.forEachIndexed { i, box -> box.text = if (i < s.length) s[i].toString() else "" }
                val complete = s.length == CODE_LENGTH
                // onInputChanged runs on every change. onInputComplete runs each time the text is
                // exactly six long, so it can run again if a six-character text is set again.
                listener?.onInputChanged(complete)
                if (complete) listener?.onInputComplete()
            }
        })
    }

    fun setInputCompleteListener(listener: InputCompleteListener) {
        this.listener = listener
    }

    /**
     * Returns the field's own Editable; callers read the code from it.
     */
    fun getEditContent(): Editable = editText.text

    fun clearEditText() {
        // Setting empty text goes through the watcher, so every box is blanked and the listener
        // hears onInputChanged(false).
        editText.setText("")
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: android.graphics.Rect?): Boolean =
        editText.requestFocus(direction, previouslyFocusedRect)

    companion object {
        const val CODE_LENGTH = 6
    }
}
