/*
 * Carries a nullable error number and message; @Keep stops code shrinking from removing or
 * renaming them.
 */
package com.lantatec.yzune.wakeupschedule.net.stream

import androidx.annotation.Keep

@Keep
data class ResultBean(
    var errNo: Int? = 0,
    var errMsg: String? = ""
)
