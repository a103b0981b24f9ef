/*
 * A text view that disables itself and counts down one minute, then re-enables with a resend
 * label. Calling startCountDown again restarts the full minute. Detaching from the window stops
 * the countdown, so no ticks reach a removed view.
 */
package com.lantatec.yzune.wakeupschedule.aaa.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lantatec.yzune.wakeupschedule.R

/** "Send the code again": disabled with the seconds left for a minute after each code was sent. */
class VerificationCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var timer: CountDownTimer? = null

    fun startCountDown() {
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The seconds are rounded up, so the last tick never shows 0: 59,001 ms gives
                // (59001 + 999) / 1000 = 60, and 1 ms gives 1.
                text = context.getString(R.string.login_code_count_down, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                isEnabled = true
                setText(R.string.login_code_resend)
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT_DOWN_MILLIS = 60_000L
    }
}
