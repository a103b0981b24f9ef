/*
 * Every field has a default value, so callers may set any subset by name; only landscapeMode is an
 * integer.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.bean

data class SchoolCustomConf(
    val androidZiyanType: String = "",
    val noProxy: String = "",
    val mockSSUtterance: String = "",
    val androidDocumentStartJs: String = "",
    val enableHTTPS: String = "",
    val landscapeMode: Int = 0,
    val alog: String = ""
)
