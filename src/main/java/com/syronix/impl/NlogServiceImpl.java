/*
 * Routed logging service whose four calls each forward their arguments unchanged to the shared
 * EventTracker instance. The calls cover plain actions, leveled events, typed actions and typed
 * actions with parameters.
 */
package com.syronix.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.nlog.api.INlogService;
import com.dradenor.nlog.core.Constants;

import tracking.EventTracker;

@Route(path = "/nlog/nlogService")
public class NlogServiceImpl implements INlogService {
    /**
     * Init is empty, so the logging calls work whether or not it has run.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void logAction(String eventId, String... params) {
        EventTracker.INSTANCE.logAction(eventId, params);
    }

    @Override
    public void logEvent(String eventId, int levelCode, String... params) {
        EventTracker.INSTANCE.logEvent(eventId, levelCode, params);
    }

    @Override
    public void logActionType(String eventId, Constants.ActionType actionType) {
        EventTracker.INSTANCE.logActionType(eventId, actionType);
    }

    @Override
    public void logActionWithParams(String eventId, Constants.ActionType actionType, String... params) {
        EventTracker.INSTANCE.logActionWithParams(eventId, actionType, params);
    }
}
