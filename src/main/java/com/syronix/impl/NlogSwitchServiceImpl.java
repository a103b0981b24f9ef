/*
 * Registers the logging switch service at its route path with an empty init and no other behavior.
 */
package com.syronix.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.nlog.api.INlogSwitchService;

@Route(path = "/nlog/nlogSwitchService")
public class NlogSwitchServiceImpl implements INlogSwitchService {
    @Override
    public void init(Context context) {

    }
}
