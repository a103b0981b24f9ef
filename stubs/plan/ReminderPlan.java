package plan;

import java.util.List;

/**
 * Stand-in for the reminder plan of the vendor's reminder capsule service (see
 * island.DynamicIslandService): the app's id, when it was made, and its items.
 */
public final class ReminderPlan {
    private String appId;
    private long timestamp;
    private List<PlanItem> items;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public List<PlanItem> getItems() { return items; }
    public void setItems(List<PlanItem> items) { this.items = items; }

    /** An hour and minute of the day. */
    public static final class TimeOfDay {
        private int hour;
        private int minute;

        public int getHour() { return hour; }
        public void setHour(int hour) { this.hour = hour; }
        public int getMinute() { return minute; }
        public void setMinute(int minute) { this.minute = minute; }
    }

    /** One reminder: on the given weekdays between two dates, at its remind time. */
    public static final class PlanItem {
        private String name;
        private long startDate;
        private long endDate;
        private int type;
        private List<Integer> days;
        private TimeOfDay remindTime;
        private TimeOfDay startTime;
        private String extra;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public long getStartDate() { return startDate; }
        public void setStartDate(long startDate) { this.startDate = startDate; }
        public long getEndDate() { return endDate; }
        public void setEndDate(long endDate) { this.endDate = endDate; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public List<Integer> getDays() { return days; }
        public void setDays(List<Integer> days) { this.days = days; }
        public TimeOfDay getRemindTime() { return remindTime; }
        public void setRemindTime(TimeOfDay remindTime) { this.remindTime = remindTime; }
        public TimeOfDay getStartTime() { return startTime; }
        public void setStartTime(TimeOfDay startTime) { this.startTime = startTime; }
        public String getExtra() { return extra; }
        public void setExtra(String extra) { this.extra = extra; }
    }
}
