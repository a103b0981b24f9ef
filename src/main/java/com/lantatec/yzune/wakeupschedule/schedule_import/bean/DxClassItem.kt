/*
 * Serializable record of one class whose id, name and time-location list may all be null.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.bean

import java.io.Serializable

data class DxClassItem(
    var classDefId: String?,
    var courseName: String?,
    val classTimeLoc: List<DxClassTimeLocBean>?
) : Serializable
