/*
 * Holds ranking time, show count and click state for one item keyed by bid; every field but bid
 * can change.
 */
package com.lantatec.yzune.wakeupschedule.utils

data class HomeOperationBean(
    // 排名时间
    var rankTime: Long,
    val bid: Long,
    // 显示次数
    var showCount: Int,
    var isTodayClick: Boolean = false,
    var accumulateCount: Int = 0
) : java.io.Serializable
