/*
 * Answers a failed grade-info request by sending the page a result with success set to 0 and no
 * data.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import com.syronix.action.model.HYWakeup_setGradeInfoModel
import plugincallback.ActionCallback

class GradeInfoErrorCallback(
    private val callback: ActionCallback,
) : Net.ErrorListener() {
    override fun onErrorResponse(error: NetError) {
        val result = HYWakeup_setGradeInfoModel.Result()
        result.success = 0
        callback.onResult(result)
    }
}
