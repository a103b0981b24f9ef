/*
 * One message of an AI stream, with error status and request id.
 */
package com.lantatec.yzune.wakeupschedule.aistream.bean

data class AiStreamBean(
    val errNo: Int,
    val errMsg: String,
    val type: String,
    val data: AiStreamContent,
    val requestId: String
)
