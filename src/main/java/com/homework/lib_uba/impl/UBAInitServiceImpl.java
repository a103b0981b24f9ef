/*
 * Registers an initialization service under a router path; its init method ignores the given
 * context and does nothing.
 */
package com.homework.lib_uba.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.homework.uba.api.IUBAInitService;

@Route(path = "/uba/ubaIUBAInitService")
public class UBAInitServiceImpl implements IUBAInitService {
    @Override
    public void init(Context context) {

    }

}
