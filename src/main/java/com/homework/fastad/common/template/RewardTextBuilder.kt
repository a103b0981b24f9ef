package com.homework.fastad.common.template

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** The texts of the reward pages' dialogs. */
object RewardTextBuilder {
    /** "再看N秒可获得…", the seconds left stand out. */
    fun buildRemainingText(seconds: Long, adFreeInfo: Pair<String, *>?, style: Int): SpannableString {
        val num = seconds.toString()
        val text = SpannableString("再看${num}秒可获得${adFreeInfo?.first ?: "奖励"}")
        // The span starts at 2, right after the two-character prefix 再看, and covers only the
        // digits. For 15 seconds that is characters 2 to 4.
        text.setSpan(ForegroundColorSpan(Color.parseColor("#FF5722")), 2, 2 + num.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /** "点击广告可获得…", once the watch time is over. */
    fun buildClickText(adFreeInfo: Pair<String, *>?, style: Int): SpannableString =
        SpannableString("点击广告可获得${adFreeInfo?.first ?: "奖励"}")

    /** "点击广告并浏览N秒可获得…", the seconds stand out. */
    fun buildBrowseText(seconds: Long, adFreeInfo: Pair<String, *>?, style: Int): SpannableString {
        val num = seconds.toString()
        val text = SpannableString("点击广告并浏览${num}秒可获得${adFreeInfo?.first ?: "奖励"}")
        // Offset 7 is the length of the prefix 点击广告并浏览, so changing the prefix means moving the
        // span.
        text.setSpan(ForegroundColorSpan(Color.parseColor("#FF5722")), 7, 7 + num.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
