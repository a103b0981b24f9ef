package com.lantatec.yzune.wakeupschedule

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lantatec.yzune.wakeupschedule.settings.HolidayAdjustActivity

/**
 * The native pages that web pages open by name (openNativePage): the name is the page URL's last
 * path segment, or its host ("holidayAdjust", "wakeup://native/holidayAdjust"). Another URL is
 * opened as a link.
 */
object PageIntentHelper {
    const val PAGE_HOLIDAY_ADJUST = "holidayAdjust"

    fun createIntent(activity: Activity, pageUrl: String?): Intent {
        val uri = Uri.parse(pageUrl.orEmpty())
        return when (uri.lastPathSegment ?: uri.host) {
            PAGE_HOLIDAY_ADJUST -> Intent(activity, HolidayAdjustActivity::class.java)
            else -> Intent(Intent.ACTION_VIEW, uri)
        }
    }
}
