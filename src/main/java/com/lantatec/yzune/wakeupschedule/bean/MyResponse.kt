/*
 * Wraps a typed payload together with the server's message, status and error number.
 */
package com.lantatec.yzune.wakeupschedule.bean

import java.io.Serializable

data class MyResponse<T>(
    val data: T,
    val message: String,
    val status: String,
    val errNo: Int = -1
): Serializable {
    /**
     * An errNo of 0 succeeds at once; the default of -1 instead requires status "1" and message
     * "success".
     */
    fun isSuccess(): Boolean {
        if (errNo == 0) return true
        return status == "1" && message == "success"
    }
}
