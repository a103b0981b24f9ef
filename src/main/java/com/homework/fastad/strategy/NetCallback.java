/*
 * Receives a network result as either a NetError or an untyped response.
 */
package com.homework.fastad.strategy;

import com.baidu.homework.common.net.NetError;

/**
 * 网络回调
 *
 */
public interface NetCallback {

    void onError(NetError error);

    void onResponse(Object response);
}
