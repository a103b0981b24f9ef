package com.lantatec.yzune.wakeupschedule.aaa.preference

/** Keys of the app's common preferences (stored by prefs.putPref). */
object CommonPreference {
    /** The palette slot of the last saved calendar event. */
    const val ADD_CALENDAR_CURRENT_INDEX = "add_calendar_current_index"
}
