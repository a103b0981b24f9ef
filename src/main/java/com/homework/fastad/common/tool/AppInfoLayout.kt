package com.homework.fastad.common.tool

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.homework.fastad.common.model.DownloadAppInfo

/** One line with the offered app's name, version and developer; hidden when the ad offers no app. */
class AppInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun bind(info: DownloadAppInfo?, textColorRes: Int) {
        visibility = if (info == null) View.GONE else View.VISIBLE
        // When hidden, the earlier text and color are left as they were.
        info ?: return
        setTextColor(context.getColor(textColorRes))
        // Null parts are left out, so a name and developer alone read "name | developer".
        text = listOfNotNull(info.appName, info.appVersion, info.developer).joinToString(" | ")
    }
}
