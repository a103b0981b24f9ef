package com.lantatec.yzune.wakeupschedule.ext

import android.view.View

/** A fragment's root view, for finding its views by id. */
interface RootViewProvider {
    /**
     * Each default calls the other, so an implementation must override at least one, or a call
     * never returns.
     */
    val rootView: View get() = getContainerView()

    fun getContainerView(): View = rootView
}
