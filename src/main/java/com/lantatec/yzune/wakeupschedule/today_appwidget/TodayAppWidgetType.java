/*
 * Six widget variants; each widget subclass here returns one from getAppWidgetType.
 */
package com.lantatec.yzune.wakeupschedule.today_appwidget;

public enum TodayAppWidgetType {
    CLASSIC,
    MODERN_COMPACT,
    MODERN,
    WITH_NEXT_DAY,
    MODERN_COMPACT_MIUI,
    MODERN_MIUI
}
