/*
 * Routed logging service that forwards tagged messages, and events with a level code, unchanged to
 * DeprecatedNlogHelper.
 */
package com.syronix.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.nlog.api.IDeprecatedNlogService;

import deprecatednlog.DeprecatedNlogHelper;

@Route(path = "/nlog/deprecatedNlogService")
public class DeprecatedNlogServiceImpl implements IDeprecatedNlogService {
    /**
     * Does no setup, and neither forwarding method relies on anything it would prepare.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void logMessage(String tag, String msg, int levelCode) {
        DeprecatedNlogHelper.logMessage(tag, msg, levelCode);
    }

    @Override
    public void logEvent(String eventId, int levelCode, String... params) {
        DeprecatedNlogHelper.logEvent(eventId, levelCode, params);
    }
}
