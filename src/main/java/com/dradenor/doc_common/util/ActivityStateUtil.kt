package com.dradenor.doc_common.util

import android.app.Activity

object ActivityStateUtil {

    /** The activity is still shown: neither finishing nor destroyed. */
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed
}
