/*
 * Contract for a helper whose pre-login and token steps report through JiguangCallback, and whose
 * init reports through JiguangRequestCallback, alongside Context queries, a timeout setting and
 * cache clearing; it fixes no call order.
 */
package com.dradenor.approve;

import android.app.Activity;
import android.content.Context;

import com.baidu.homework.common.utils.INoProguard;

public interface JiguangLoginHelper extends INoProguard {
    int getOperateType(Context c);

    boolean isUseJiguangLogin(Context c);

    void preLogin(JiguangCallback jgCallback);
    
    void jiGuangInit(Context c, String phone, JiguangRequestCallback jiguangCallback);

    void preGetToken(JiguangCallback jgCallback);

    void setTimeoutPreLogin(int timeout);

    void clearPreLoginCache();

    String getMd5(final Activity activity);

}
