/*
 * Turns integer codes into activity behaviour: finishActivity finishes only for code 1, and
 * overrideTransition chooses the pending transition animation for codes 0, 1 or 2, leaving any
 * other code with no effect.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.app.Activity
import com.lantatec.yzune.wakeupschedule.R

abstract class ActivityTransitions: TransitionHandler {

    fun finishActivity(activity: android.app.Activity, finish: Int) {
        when (finish) {
            1 -> {
                activity.finish()
            }
        }
    }

    fun overrideTransition(activity: Activity, enter: Int) {
        when (enter) {
            0 -> {
                // Zero for both resources turns the enter and exit animations off.
                activity.overridePendingTransition(0, 0)
            }
            1 -> {
                activity.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out)
            }
            2 -> {
                activity.overridePendingTransition(R.anim.anim_on_the_top_in, R.anim.anim_on_the_top_out)
            }
        }
    }

}
