/*
 * Payload of an AI stream message; every field may be null.
 */
package com.lantatec.yzune.wakeupschedule.aistream.bean

data class AiStreamContent(
    var id: Int?,
    var event: String?,
    var data: String?
)
