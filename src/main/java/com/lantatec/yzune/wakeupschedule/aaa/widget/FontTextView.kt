/*
 * A text view that loads its typeface from an asset path. The path comes from a layout attribute
 * or from setCustomFont. Loaded typefaces are kept in a cache shared by every instance.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lantatec.yzune.wakeupschedule.R
import java.util.HashMap

class FontTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.HomeWorFontTextView, 0, 0
        )
        try {
            // Index 0 is the first attribute in the styleable. When the layout leaves it unset the
            // result is null and the default typeface stays.
            typedArray.getString(0)?.let { fontPath ->
                setCustomFont(fontPath)
            }
        } finally {
            typedArray.recycle()
        }
    }

    fun setCustomFont(fontPath: String) {
        try {
            // The cache is keyed by asset path and lives in the companion, so it is shared by all
            // instances for the life of the process. If loading throws, nothing is stored and the
            // next call tries again.
            val typeface = typefaceCache.getOrPut(fontPath) {
                Typeface.createFromAsset(context.applicationContext.assets, fontPath)
            }
            setTypeface(typeface)
        } catch (e: Exception) {
            // A bad path only logs; the view keeps its current typeface.
            e.printStackTrace()
        }
    }

    companion object {
        private val typefaceCache = HashMap<String, Typeface>()
    }
}
