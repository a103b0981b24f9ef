/*
 * Serializable result with nullable error fields, a required data string and a reassignable item
 * list.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.bean

import java.io.Serializable

data class DxParseBean(
    val errNo: Int?,
    val errMsg: String?,
    val data: String,
    var dataArray: List<DxClassItem>?
) : Serializable
