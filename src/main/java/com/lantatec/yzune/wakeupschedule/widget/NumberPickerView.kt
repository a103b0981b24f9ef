package com.lantatec.yzune.wakeupschedule.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A wheel over a list of texts: the value is the index of the text chosen, and only the indexes
 * between the min and max show index can be chosen.
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {
    private var texts: Array<String> = emptyArray()

    fun refreshByNewDisplayedValues(values: Array<String>) {
        texts = values
        setMinAndMaxShowIndex(0, values.size - 1)
    }

    fun setMinAndMaxShowIndex(min: Int, max: Int) {
        val current = value
        displayedValues = null
        minValue = min
        maxValue = max
        displayedValues = texts.copyOfRange(min, max + 1)
        value = current.coerceIn(min, max)
    }
}
