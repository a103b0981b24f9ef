/*
 * Describes the school-list request for the network layer: the result class, path and method are
 * set in init, and no parameters are sent. toString builds the full address from the host for
 * __pid.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.baidu.homework.common.net.model.v1.common.InputBase
import com.lantatec.yzune.wakeupschedule.schedule_import.bean.AdapterInfo
import config.HostConfig

/** Asks for the school systems the import supports ([AdapterInfo]). */
class SchoolListRequest : InputBase() {
    init {
        __aClass = AdapterInfo::class.java
        __url = "/wakeup/school/export/adapterlist"
        __pid = ""
        __method = 1
    }

    override fun getParams(): Map<String, Any> = emptyMap()

    override fun toString() = HostConfig.getHost(__pid) + "/wakeup/school/export/adapterlist?"
}
