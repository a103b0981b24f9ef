package com.lantatec.yzune.wakeupschedule.course_add

import android.view.View
import android.view.ViewGroup

/** The ids of a course form as they were before a save, restored when the save fails. */
data class EditSnapshot(val id: Int, val updateFlag: Boolean, val newId: Int, val ids: List<Int>)

/** Enables or disables [view] and every view under it. */
fun setViewTreeEnabled(view: View, enabled: Boolean) {
    /**
     * The view is set first and then every child, recursively, so nested groups take the same
     * state.
     */
    view.isEnabled = enabled
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) setViewTreeEnabled(view.getChildAt(i), enabled)
    }
}
