/*
 * Gives a brief haptic tick through the system vibrator; it does nothing when there is no context
 * or vibrator.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.lantatec.yzune.wakeupschedule.BaseApplication

/** Touch feedback. */
object FeedbackUtils {
    /** A short vibration for a long press. */
    fun notifyLongPress() {
        // as? followed by ?: return covers both a null context and a service that isn't a
        // Vibrator.
        val vibrator = BaseApplication.getContext()?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // A 20 ms one-shot; VibrationEffect exists from API 26 on.
        if (vibrator.hasVibrator()) vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
