/*
 * Holds a user-entered calendar item as a Room entity. Name, location, color and time range go to
 * CalendarBaseBean, and the repeat, reminder and date fields are stored here. The two @Ignore
 * fields are not persisted, so every loaded row starts with both set to false.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The pair rootNodeId and calendarId must be unique across rows. Both default to fresh random
 * UUIDs, so inserts clash only when these ids are reused on purpose.
 */
@Entity(
    indices = [
        Index(
            value = ["rootNodeId", "calendarId"],
            unique = true
        )
    ]
)
data class ManualCalendarBean(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0, // 用于room存储id
    override var name: String = "", //标题
    override var location: String = "", //地点
    override var color: String = "", //颜色
    override var startTime: Long = 0, //开始时间
    override var endTime: Long = 0,// 结束时间
    var rootNodeId: String = UUID.randomUUID().toString(),
    var calendarId: String = UUID.randomUUID().toString(), // 唯一id
    var updateTime: String = System.currentTimeMillis().toString(),// 更改事项的时间戳
    var isAllDay: Int = 0,// 是否为全天事项
    var startDay: String = "", // 开始日期
    var endDay: String = "",// 结束日期
    var effectiveDate: String = "", // 生效日期
    var disusedDate: String = "",// 失效日期
    var repeatType: Int = 0,// 重复类型
    var notificationType: Int = 0,// 通知类型
    var note: String = "",// 备注信息
    var label: Int = 0,// 标签
    var countdownPushSwitch: Int = 0,// 是否开启持续倒计时推送
    var countdownPushNotifyTime: Int = 15,// 持续倒计时推送提前提醒时间
    var countdownDismissPushTime: Int = 15,// 关闭持续倒数提醒时间
):CalendarBaseBean(name, location, color, startTime, endTime) {
    @Ignore
    var isCompleted = false//是否完成
    @Ignore
    var isDayRepeatStartYesterDayEndToday = false//是否代表一个昨天开始、今天结束的每天重复事项
}
