package com.lantatec.yzune.wakeupschedule.ext

/** A form shown in a host activity: the host's Save button and back are routed to it. */
interface CourseFormCallback {
    /**
     * Called when the host's Save button is pressed.
     */
    fun onSaveRequested()

    /**
     * By default this goes to onBackPressedFromDialog, which does nothing unless overridden.
     */
    fun onBackRequested() = onBackPressedFromDialog()

    /** Back from the host's own arrow or dialog; the form may ask before it closes. */
    fun onBackPressedFromDialog() {}
}

/** An activity that draws behind the system bars and pads its root view by their insets itself. */
interface EdgeToEdgeHost
