package com.lantatec.yzune.wakeupschedule.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * The wheel of the picker sheets: shows a list of texts, its value is the index of the chosen
 * text. The shown part of the list can be narrowed to an index range.
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberPicker(context, attrs) {

    private var values: Array<String> = arrayOf("")
    private var listener: OnValueChangeListener? = null

    init {
        // The inner text field can't take focus, so the keyboard never opens.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // No wrapping from the last text back to the first.
        wrapSelectorWheel = false
    }

    override fun setOnValueChangedListener(onValueChangedListener: OnValueChangeListener?) {
        listener = onValueChangedListener
        // Kept so smoothScrollToValue can call it, because setting value does not.
        super.setOnValueChangedListener(onValueChangedListener)
    }

    /** Shows [newValues] (all of them); the value is kept where it still fits. */
    fun refreshByNewDisplayedValues(newValues: Array<String>) {
        // An empty list becomes one blank entry, keeping min no greater than max.
        values = if (newValues.isEmpty()) arrayOf("") else newValues
        setMinAndMaxShowIndex(0, values.size - 1)
    }

    /** Shows only the texts from index [min] to [max]; the value stays an index into the whole list. */
    fun setMinAndMaxShowIndex(min: Int, max: Int) {
        val from = min.coerceIn(0, values.size - 1)
        val to = max.coerceIn(from, values.size - 1)
        val old = value
        // Cleared first, so the old array is never checked against the new range.
        displayedValues = null
        minValue = from
        maxValue = to
        displayedValues = values.copyOfRange(from, to + 1)
        // Example: an old value of 7 in a new range 0..4 becomes 4.
        value = old.coerceIn(from, to)
    }

    /** Moves to [newValue]; with [needRespond] the value listener hears of it. */
    fun smoothScrollToValue(newValue: Int, needRespond: Boolean) {
        val old = value
        value = newValue.coerceIn(minValue, maxValue)
        // The listener is called only when the clamped value really changed.
        if (needRespond && old != value) listener?.onValueChange(this, old, value)
    }
}
