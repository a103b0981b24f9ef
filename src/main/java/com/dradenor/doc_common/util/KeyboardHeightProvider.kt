package com.dradenor.doc_common.util

import android.app.Activity
import com.lantatec.yzune.wakeupschedule.utils.KeyboardHeightWatcher

/** The library's pages hear the keyboard's height through the app's KeyboardHeightWatcher. */
object KeyboardHeightProvider {
    fun register(activity: Activity, listener: KeyboardHeightListener) {
        KeyboardHeightWatcher.register(activity) {
            // Orientation is read at each callback, so it follows the current rotation.
            listener.onKeyboardHeightChanged(it, activity.resources.configuration.orientation)
        }
    }
}
