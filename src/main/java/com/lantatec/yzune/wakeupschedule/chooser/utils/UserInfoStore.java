package com.lantatec.yzune.wakeupschedule.chooser.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lantatec.yzune.wakeupschedule.BaseApplication;
import com.lantatec.yzune.wakeupschedule.aaa.v1.UserInfo;

/**
 * The signed-in user, kept in the preferences file "user_info": the session token (zybuss), the
 * user info the server gave, the phone used to log in and the login flags.
 */
public class UserInfoStore {
    private static final String NAME = "user_info";
    /**
     * Stored tokens live under this key; a new key name would log every user out.
     */
    private static final String KEY_TOKEN = "zybuss";
    private static final String KEY_USER = "user";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_NEED_LOGIN = "need_login";
    private static final String KEY_REMEMBER_LOGIN = "remember_login";
    private static final String KEY_PRIVACY = "privacy_accepted";

    private static SharedPreferences sp() {
        return BaseApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveToken(String token) {
        // apply() writes in the background; a read right after already sees the new value.
        sp().edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken() {
        // Empty string, not null, when no token is stored.
        return sp().getString(KEY_TOKEN, "");
    }

    /** Logged in once a token is stored and no new login is asked for. */
    public static boolean isLoggedIn() {
        // need_login defaults to true, so a stored token alone counts only after
        // setNeedLogin(false).
        return !getToken().isEmpty() && !sp().getBoolean(KEY_NEED_LOGIN, true);
    }

    public static void setNeedLogin(boolean needLogin) {
        sp().edit().putBoolean(KEY_NEED_LOGIN, needLogin).apply();
    }

    public static void saveUserInfo(UserInfo userInfo) {
        sp().edit().putString(KEY_USER, new Gson().toJson(userInfo)).apply();
    }

    /** The stored user info, or null before the first one came. */
    public static UserInfo getUserInfo() {
        String json = sp().getString(KEY_USER, null);
        // Null before the first save; otherwise Gson maps the stored JSON to UserInfo.
        return json == null ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public static String getUid() {
        UserInfo info = getUserInfo();
        // Empty string when no info is stored.
        return info == null ? "" : info.uid;
    }

    /** Logs out locally: the token, the user info and the login flags go. */
    public static void clearUserInfo() {
        // Phone, remember-login and privacy flags stay. need_login becomes true, so a token saved
        // again doesn't log in until setNeedLogin(false).
        sp().edit().remove(KEY_TOKEN).remove(KEY_USER).putBoolean(KEY_NEED_LOGIN, true).apply();
    }

    public static void saveUserPhone(String phone) {
        sp().edit().putString(KEY_PHONE, phone).apply();
    }

    public static String getUserPhone() {
        return sp().getString(KEY_PHONE, "");
    }

    public static void setRememberLogin(boolean remember) {
        sp().edit().putBoolean(KEY_REMEMBER_LOGIN, remember).apply();
    }

    public static boolean isPrivacyAccepted() {
        return sp().getBoolean(KEY_PRIVACY, false);
    }

    public static void markPrivacyAccepted() {
        // Only ever set to true here; clearUserInfo leaves it as it is.
        sp().edit().putBoolean(KEY_PRIVACY, true).apply();
    }
}
