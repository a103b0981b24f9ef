package items

import com.lantatec.yzune.wakeupschedule.settings.items.SettingsItem

/** A row of the time settings list: a class period or an inserted custom time, from [startTime] to [endTime] ("HH:mm"). */
abstract class TimeItem(
    var startTime: String,
    var endTime: String,
    var showEndTime: Boolean,
) : SettingsItem(0, null)
