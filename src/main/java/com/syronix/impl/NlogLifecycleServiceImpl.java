/*
 * Registers the lifecycle logging service at its route path, and its only method, init, does
 * nothing here.
 */
package com.syronix.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.nlog.api.INlogLifecycleService;

@Route(path = "/nlog/nlogLifecycleService")
public class NlogLifecycleServiceImpl implements INlogLifecycleService {
    @Override
    public void init(Context context) {

    }
}
