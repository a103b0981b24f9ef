package com.lantatec.yzune.wakeupschedule.utils

import android.app.Activity
import com.lantatec.yzune.wakeupschedule.PageIntentHelper
import com.lantatec.yzune.wakeupschedule.aaa.activity.CommonCacheHybridActivity
import com.lantatec.yzune.wakeupschedule.aaa.activity.FullWebTransActivity

/** Opens what a config banner points at: its [content] is a web page, or a native page's URL. */
object BannerRouter {
    private const val FULL_WEB_PAGE = 8

    fun route(activity: Activity, btype: Int, content: String?) {
        // Null or blank content opens nothing.
        if (content.isNullOrBlank()) return
        val intent = when {
            // Type 8 opens this page whatever the content looks like.
            btype == FULL_WEB_PAGE -> FullWebTransActivity.createIntent(activity, content)
            // "http" also matches https. Any other content is handed to PageIntentHelper.
            content.startsWith("http") || content.startsWith("zyb://") -> CommonCacheHybridActivity.createIntent(activity, content)
            else -> PageIntentHelper.createIntent(activity, content)
        }
        activity.startActivity(intent)
    }
}
