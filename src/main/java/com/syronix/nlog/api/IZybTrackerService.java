/*
 * Service contract for tracking events, key-value actions and pages, and for reading the tracker
 * id.
 */
package com.syronix.nlog.api;

import android.app.Activity;

import com.dradenor.router.IServiceProvider;

import trackerevent.TrackerEvent;

public interface IZybTrackerService extends IServiceProvider {
    /** 用户事件 **/
    void trackEvent(TrackerEvent trackerEvent);

    /** 用户行为 **/
    void trackAction(String key, String value);

    /** 页面事件 **/
    void trackPage(Activity activity, String key);

    /**
     * Has no parameters and returns the id as a string.
     */
    String getTrackerId();
}
