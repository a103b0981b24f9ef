package com.lantatec.yzune.wakeupschedule.chooser.utils;

import com.baidu.homework.common.net.Net;
import com.baidu.homework.common.net.NetError;
import com.lantatec.yzune.wakeupschedule.BaseApplication;
import com.lantatec.yzune.wakeupschedule.aaa.v1.UserInfo;

/** Loads the signed-in user's info from the server into {@link UserInfoStore}. */
public class UserInfoHelper {

    /**
     * Hands the user info to success: the stored one unless refresh is set or none is stored,
     * else the server's, which is stored first.
     */
    public static void fetchUserInfo(boolean refresh, Net.SuccessListener<UserInfo> success, Net.ErrorListener error) {
        UserInfo stored = UserInfoStore.getUserInfo();
        // The stored info answers at once, on this call, with no request; refresh forces a request
        // to the server.
        if (!refresh && stored != null) {
            success.onResponse(stored);
            return;
        }
        Net.request(BaseApplication.getContext(), UserInfo.Request.build(UserInfoStore.getToken()), new Net.SuccessListener<UserInfo>() {
            @Override
            public void onResponse(UserInfo response) {
                // Stored before success runs, so the callback already sees the new info through
                // UserInfoStore.
                UserInfoStore.saveUserInfo(response);
                success.onResponse(response);
            }
        }, new Net.ErrorListener() {
            @Override
            public void onErrorResponse(NetError e) {
                // A failed request leaves the stored info as it was.
                error.onErrorResponse(e);
            }
        });
    }
}
