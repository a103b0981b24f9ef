/*
 * Reuses TodayCourseAppWidget unchanged except that getAppWidgetType reports MODERN_COMPACT for
 * this widget.
 */
package com.lantatec.yzune.wakeupschedule.today_appwidget;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class TodayListAppWidget extends TodayCourseAppWidget {
    @Override
    public TodayAppWidgetType getAppWidgetType() {
        return TodayAppWidgetType.MODERN_COMPACT;
    }
}
