package com.lantatec.yzune.wakeupschedule.chooser.utils

/** Opens the native page that a page's openNativePage call asks for. */
interface TransitionHandler {
    /**
     * Has no parameters: whatever it needs comes from the implementation.
     */
    fun dealOpenNative()
}
