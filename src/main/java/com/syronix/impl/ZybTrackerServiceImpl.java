/*
 * Routed tracking service that passes page, event and action tracking, and the tracker id lookup,
 * straight to the shared TrackerHelper instance.
 */
package com.syronix.impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syronix.nlog.api.IZybTrackerService;
import com.dradenor.doraemon.tracker.TrackerHelper;

import trackerevent.TrackerEvent;

@Route(path = "/nlog/zybTrackerService")
public class ZybTrackerServiceImpl implements IZybTrackerService {
    /**
     * Init is empty, so the tracking calls rely only on TrackerHelper's own state.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void trackPage(Activity activity, String key) {
        TrackerHelper.INSTANCE.trackPage(activity, key);
    }

    @Override
    public void trackEvent(TrackerEvent trackerEvent) {
        TrackerHelper.INSTANCE.trackEvent(trackerEvent);
    }

    @Override
    public void trackAction(String key, String value) {
        TrackerHelper.INSTANCE.trackAction(key, value);
    }

    @Override
    public String getTrackerId() {
        return TrackerHelper.INSTANCE.getTrackerId();
    }
}
