/*
 * Routed service that submits each log event by passing it unchanged to RLogHelper, and its init
 * does no setup.
 */
package com.syronix.rlog.logger;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.rlog.api.IRLogService;

@Route(path = "/rlog/rlogService")
public class RLogServiceImpl implements IRLogService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void submitLog(BaseEvent log) {
        RLogHelper.submitLog(log);
    }
}
