/*
 * Builds the login agreement line from string resources. It appends the prefix, the linked user
 * agreement, the joining word and the linked privacy policy, in that order. Each link is a URLSpan
 * over exactly its label.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import com.lantatec.yzune.wakeupschedule.R

/** The agreement line of the login screen, with the user agreement and privacy policy as links. */
object AgreementUtils {
    @JvmStatic
    fun getAgreementText(context: Context): CharSequence {
        val text = SpannableStringBuilder(context.getString(R.string.login_agreement_prefix))
        link(text, context.getString(R.string.user_agreement), context.getString(R.string.login_user_agreement_url))
        text.append(context.getString(R.string.login_agreement_and))
        link(text, context.getString(R.string.login_privacy_policy), context.getString(R.string.login_privacy_policy_url))
        return text
    }

    private fun link(text: SpannableStringBuilder, label: String, url: String) {
        // The start is taken before appending, so the span covers only the label: after a
        // 10-character prefix, a 4-character label spans 10 to 14.
        val start = text.length
        text.append(label)
        // Exclusive on both ends, so text appended right after it, such as the joining word, stays
        // outside the link.
        text.setSpan(URLSpan(url), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
