package com.lantatec.yzune.wakeupschedule.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Tells listeners the height of the soft keyboard over an activity's window: the part of the
 * window's height below its visible frame, reported each time it changes.
 */
object KeyboardHeightWatcher {
    fun interface OnKeyboardHeightListener {
        fun onKeyboardHeightChanged(keyboardHeight: Int)
    }

    // The value is weak too: the watcher and its listeners hold the activity, and the window's
    // layout listener keeps the watcher alive as long as the activity is.
    private val watchers = WeakHashMap<Activity, WeakReference<Watcher>>()

    fun register(activity: Activity, listener: OnKeyboardHeightListener) {
        // There is one watcher per activity; a second register adds to that watcher's listeners.
        val watcher = watchers[activity]?.get() ?: Watcher(activity).also { watchers[activity] = WeakReference(it) }
        // A listener added twice is called twice, and it takes two unregisters to remove it.
        watcher.listeners += listener
    }

    fun unregister(activity: Activity, listener: OnKeyboardHeightListener) {
        val watcher = watchers[activity]?.get() ?: return
        watcher.listeners -= listener
        // Once the last listener is gone, the layout listener is removed, so the window no longer
        // holds the watcher.
        if (watcher.listeners.isEmpty()) {
            watcher.stop()
            watchers.remove(activity)
        }
    }

    private class Watcher(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
        val listeners = mutableListOf<OnKeyboardHeightListener>()
        /**
         * -1 never equals a real height (0 or more), so the first layout always reports.
         */
        private var lastHeight = -1

        init {
            activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
        }

        fun stop() = activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        override fun onGlobalLayout() {
            val decor = activity.window.decorView
            val frame = Rect()
            decor.getWindowVisibleDisplayFrame(frame)
            // Example: a root 2400 px high with a visible bottom at 1500 gives 900. It is clamped
            // at 0.
            val height = maxOf(decor.rootView.height - frame.bottom, 0)
            if (height == lastHeight) return
            lastHeight = height
            // A copy, so a listener can unregister during the call.
            listeners.toList().forEach { it.onKeyboardHeightChanged(height) }
        }
    }
}
