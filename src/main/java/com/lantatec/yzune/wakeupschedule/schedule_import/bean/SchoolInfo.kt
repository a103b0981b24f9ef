package com.lantatec.yzune.wakeupschedule.schedule_import.bean

/**
 * 教务类型bean
 */
data class SchoolInfo(
    /**
     * 教务名字首字母
     */
    var sortKey: String,
    /**
     * 教务中文名
     */
    var name: String,
    /**
     * 教务baseUrl
     */
    val url: String = "",
    /**
     * 导入类型
     */
    val type: String?,
    /**
     * 导入处理方式
     */
    val importType: String = "",
    /**
     * 自定义导入教务配置
     */
    val customConf: SchoolCustomConf? = null,
    val minVersion: Int? = 0,
    var applyCompat: String? = "0",
    val mode: String? = ""
)
