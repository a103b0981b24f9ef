/*
 * Handles the server's reply to a grade-info update by merging the requested grade and the
 * server's school into local storage, then answers the page. A logged-in user's values go to
 * UserInfoStore; otherwise they go to GradeInfoStore, starting from an empty GradeInfo when none
 * is stored. Both branches follow the same steps: take the school from the reply, save the grade
 * if given, save the school if given, and report success 1 if either was saved.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import android.app.Activity
import com.baidu.homework.common.net.Net
import com.lantatec.yzune.wakeupschedule.aaa.model.GradeInfo
import com.lantatec.yzune.wakeupschedule.chooser.utils.GradeInfoStore
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore
import com.lantatec.yzune.wakeupschedule.aaa.v1.Userupdate
import com.syronix.action.model.HYWakeup_setGradeInfoModel
import plugincallback.ActionCallback

class GradeInfoUpdateCallback(
    private val host: Activity,
    private val params: HYWakeup_setGradeInfoModel.Param,
    private val callback: ActionCallback,
) : Net.SuccessListener<Userupdate>() {
    override fun onResponse(resp: Userupdate?) {
        // When the activity is gone, the method returns without answering the callback.
        if (host.isDestroyed || host.isFinishing) return
        val result = HYWakeup_setGradeInfoModel.Result()
        val data = HYWakeup_setGradeInfoModel.HYwakeup_setGradeInfoResult__data()
        result.success = 0
        if (UserInfoStore.isLoggedIn()) {
            val userInfo = UserInfoStore.getUserInfo()
            // The school sent by the page is replaced here. A reply with schoolId above 0 supplies
            // it and anything else clears it, so the school block below runs only for a positive
            // server id.
            if (resp != null && resp.schoolId > 0) {
                params.schoolId = resp.schoolId.toString()
                params.schoolName = resp.schoolName
            } else {
                params.schoolId = null
                params.schoolName = null
            }
            if (!params.gradeId.isNullOrEmpty() && !params.gradeName.isNullOrEmpty()) {
                userInfo.grade = params.gradeId
                userInfo.gradeName = params.gradeName
                UserInfoStore.saveUserInfo(userInfo)
                data.gradeId = params.gradeId
                data.gradeName = params.gradeName
                data.schoolId = userInfo.schoolId
                data.schoolName = userInfo.schoolName
                result.success = 1
            }
            // When both blocks run, this one runs last and sets all four data fields. Its grade
            // comes from userInfo, which the grade block has just updated. Example: grade "3" with
            // reply schoolId 12 returns grade "3" and school "12".
            if (!params.schoolId.isNullOrEmpty() && !params.schoolName.isNullOrEmpty()) {
                userInfo.schoolId = params.schoolId
                userInfo.schoolName = params.schoolName
                UserInfoStore.saveUserInfo(userInfo)
                data.gradeId = userInfo.grade
                data.gradeName = userInfo.gradeName
                data.schoolId = params.schoolId
                data.schoolName = params.schoolName
                result.success = 1
            }
        } else {
            val gradeInfo = GradeInfoStore.getInfo() ?: GradeInfo()
            if (resp != null && resp.schoolId > 0) {
                params.schoolId = resp.schoolId.toString()
                params.schoolName = resp.schoolName
            } else {
                params.schoolId = null
                params.schoolName = null
            }
            if (!params.gradeId.isNullOrEmpty() && !params.gradeName.isNullOrEmpty()) {
                gradeInfo.gradeId = params.gradeId
                gradeInfo.gradeName = params.gradeName
                GradeInfoStore.saveInfo(gradeInfo)
                data.gradeId = params.gradeId
                data.gradeName = params.gradeName
                data.schoolId = gradeInfo.schoolId
                data.schoolName = gradeInfo.schoolName
                result.success = 1
            }
            if (!params.schoolId.isNullOrEmpty() && !params.schoolName.isNullOrEmpty()) {
                gradeInfo.schoolId = params.schoolId
                gradeInfo.schoolName = params.schoolName
                GradeInfoStore.saveInfo(gradeInfo)
                data.gradeId = gradeInfo.gradeId
                data.gradeName = gradeInfo.gradeName
                data.schoolId = params.schoolId
                data.schoolName = params.schoolName
                result.success = 1
            }
        }
        // If neither block ran, data stays empty and success stays 0.
        result.data = data
        callback.onResult(result)
    }
}
