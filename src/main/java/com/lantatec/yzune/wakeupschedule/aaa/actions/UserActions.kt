package com.lantatec.yzune.wakeupschedule.aaa.actions

import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.lantatec.yzune.wakeupschedule.aaa.v1.Saas_submit_logout
import com.lantatec.yzune.wakeupschedule.aaa.v1.UserInfo
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoHelper
import com.lantatec.yzune.wakeupschedule.chooser.utils.UserInfoStore
import com.syronix.action.model.HYWakeup_cancelAccountModel
import com.syronix.action.model.HYWakeup_checkLoginModel
import com.syronix.action.model.HYWakeup_getuserinfoModel
import com.syronix.action.model.HYWakeup_logoutModel
import com.syronix.action.model.HYWakeup_updateUserInfoModel
import plugin.PluginCall
import plugincallback.ActionCallback

/**
 * The signed-in user as the pages see it: whether one is logged in, the stored user info, the
 * server's user info again (update), and the logout.
 */
class UserActions {
    /**
     * loginState is 1 when a user is logged in and 0 otherwise.
     */
    fun checkLogin(call: PluginCall, params: HYWakeup_checkLoginModel.Param, callback: ActionCallback) {
        callback.onResult(HYWakeup_checkLoginModel.Result().apply { loginState = if (UserInfoStore.isLoggedIn()) 1 else 0 })
    }

    /** Answers the stored user's info (an empty result when no one is logged in). */
    fun getUserInfo(call: PluginCall, params: HYWakeup_getuserinfoModel.Param, callback: ActionCallback) {
        // The stored info is used only while logged in, so a logged-out user gets a result with
        // every field left at its default.
        val info = UserInfoStore.getUserInfo().takeIf { UserInfoStore.isLoggedIn() }
        callback.onResult(HYWakeup_getuserinfoModel.Result().apply {
            if (info != null) {
                // A uid that is not a number becomes 0 instead of failing the call; schoolId below
                // is handled the same way.
                uid = info.uid.toLongOrNull() ?: 0
                uname = info.uname
                phone = info.phone
                schoolId = info.schoolId.toLongOrNull() ?: 0
                schoolName = info.schoolName
                gradeName = info.gradeName
                vipStatus = info.vipStatus.toLong()
                vipEndTime = info.vipEndTime
                vipType = info.vipType
                isPermanentVip = info.isPermanentVip
            }
        })
    }

    /** Loads the user info from the server again and answers it (an empty result when that fails). */
    fun updateUserInfo(call: PluginCall, params: HYWakeup_updateUserInfoModel.Param, callback: ActionCallback) {
        UserInfoHelper.fetchUserInfo(true, object : Net.SuccessListener<UserInfo>() {
            override fun onResponse(response: UserInfo) {
                callback.onResult(HYWakeup_updateUserInfoModel.Result().apply {
                    uid = response.uid.toLongOrNull() ?: 0
                    uname = response.uname
                    phone = response.phone
                    schoolId = response.schoolId.toLongOrNull() ?: 0
                    schoolName = response.schoolName
                    gradeName = response.gradeName
                    vipStatus = response.vipStatus.toLong()
                    vipEndTime = response.vipEndTime
                })
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError) {
                // The error path answers too, with a result whose fields are all defaults, so the
                // page's call gets a reply either way.
                callback.onResult(HYWakeup_updateUserInfoModel.Result())
            }
        })
    }

    /** Ends the session on the server, then forgets the user here (also when the server had no session). */
    fun logout(call: PluginCall, params: HYWakeup_logoutModel.Param, callback: ActionCallback) {
        // Without an activity there is no context for the request, and the call returns without
        // answering the callback.
        val context = call.getActivity() ?: return
        Net.request(context, Saas_submit_logout.LogoutRequest.create(UserInfoStore.getToken()), object : Net.SuccessListener<Saas_submit_logout>() {
            override fun onResponse(response: Saas_submit_logout?) {
                // The local user is cleared on success and on error alike, so a failed server
                // logout still logs the user out on this device.
                UserInfoStore.clearUserInfo()
                callback.onResult(HYWakeup_logoutModel.Result())
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError) {
                UserInfoStore.clearUserInfo()
                callback.onResult(HYWakeup_logoutModel.Result())
            }
        })
    }

    /** The page has had the account cancelled on the server: the user is forgotten here. */
    fun cancelAccount(call: PluginCall, params: HYWakeup_cancelAccountModel.Param, callback: ActionCallback) {
        // Only local state is cleared here, and no request is sent.
        UserInfoStore.clearUserInfo()
        callback.onResult(HYWakeup_cancelAccountModel.Result())
    }
}
