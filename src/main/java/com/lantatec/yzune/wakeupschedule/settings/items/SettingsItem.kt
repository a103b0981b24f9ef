package com.lantatec.yzune.wakeupschedule.settings.items

/** A row of a settings list; its view type picks the row's holder. */
abstract class SettingsItem(val id: Int, val name: String?) {
    /**
     * A subclass with its own holder returns a distinct number.
     */
    open fun getViewType(): Int = 0
}
