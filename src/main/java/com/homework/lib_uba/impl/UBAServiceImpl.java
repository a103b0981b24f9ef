/*
 * Router-registered reporting service that forwards each report to the shared UBAReporter
 * instance; init does nothing.
 */
package com.homework.lib_uba.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.homework.uba.api.IUBAService;
import com.homework.lib_uba.function.uba.UBAReporter;

@Route(path = "/uba/ubaIUBAService")
public class UBAServiceImpl implements IUBAService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void report(String opSource, int op,String op_time) {
        UBAReporter.getInstance().report(opSource,op,op_time);
    }


}
