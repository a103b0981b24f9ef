/*
 * Reuses TodayCourseAppWidget unchanged except that getAppWidgetType reports WITH_NEXT_DAY for
 * this widget.
 */
package com.lantatec.yzune.wakeupschedule.today_appwidget;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class TodayAndNextDayAppWidget extends TodayCourseAppWidget {
    @Override
    public TodayAppWidgetType getAppWidgetType() {
        return TodayAppWidgetType.WITH_NEXT_DAY;
    }
}
