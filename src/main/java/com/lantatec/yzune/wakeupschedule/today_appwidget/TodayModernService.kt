/*
 * Builds the widget's list factory from the intent's data URI, whose scheme-specific part is read
 * as a comma-separated flag and number.
 */
package com.lantatec.yzune.wakeupschedule.today_appwidget

import android.content.Intent
import android.widget.RemoteViewsService

class TodayModernService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        // "1,3" gives number 3 and flag true, "0" alone gives 0 and false, and with no data the
        // factory's default arguments are used.
        intent?.data?.schemeSpecificPart?.split(",")?.let {
            if (it.size < 2) {
                return TodayRemoteViewsFactory(applicationContext, 0, it[0] == "1")
            }
            return TodayRemoteViewsFactory(applicationContext, it[1].toInt(), it[0] == "1")
        }
        return TodayRemoteViewsFactory(applicationContext)
    }
}
