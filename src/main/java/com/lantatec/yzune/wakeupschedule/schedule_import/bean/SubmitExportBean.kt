package com.lantatec.yzune.wakeupschedule.schedule_import.bean

/**
 * 数据提交bean
 */

data class SubmitExportBean(
    var fullData: String? = "",
    var schoolName: String? = "",
    /**
     * 教务类型
     */
    var importType: String? = "",

    var pageUrl: String = "",
    var schoolUrl: String = "",
    /**
     * 回传给后台的请求
     */
    var request: String = "",

    /**
     * 图片数据
     */
    var tableImage: String = "",
    var ext: String = "",
    var tableHtml: String = "",
    var webData: String = "",
    var onlyStore: Int = 1
)
