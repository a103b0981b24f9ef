/*
 * A read-only Parcelable event with the same parcel layout as FeedbackEvent: type string, extras
 * Bundle, then callback Bundle. It can only be built from a Parcel, and the callback bundle is
 * forwarded untouched.
 */
package com.hihonor.android.magicx.intelligence.suggestion.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class MotionEvent implements Parcelable {
    public static final Creator<MotionEvent> CREATOR = new Creator<MotionEvent>() {
        @Override
        public MotionEvent createFromParcel(Parcel parcel) {
            return new MotionEvent(parcel);
        }

        @Override
        public MotionEvent[] newArray(int size) {
            return new MotionEvent[size];
        }
    };
    public String eventType;
    public Bundle extras;
    public Bundle feedbackCallback;

    @Override
    public int describeContents() {
        return 0;
    }

    public MotionEvent(Parcel parcel) {
        this.eventType = parcel.readString();
        this.extras = parcel.readBundle();
        this.feedbackCallback = parcel.readBundle();
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public String getEventType() {
        return this.eventType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must stay in step with the Parcel constructor.
        parcel.writeString(getEventType());
        parcel.writeBundle(getExtras());
        parcel.writeBundle(this.feedbackCallback);
    }
}
