/*
 * A read-only Parcelable event with the same parcel layout as FeedbackEvent: type string, extras
 * Bundle, then callback Bundle. It can only be built from a Parcel, and the callback bundle is
 * passed through unchanged with no accessor.
 */
package com.hihonor.android.magicx.intelligence.suggestion.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class InitMotionEvent implements Parcelable {
    public static final Creator<InitMotionEvent> CREATOR = new Creator<InitMotionEvent>() {
        @Override
        public InitMotionEvent createFromParcel(Parcel parcel) {
            return new InitMotionEvent(parcel);
        }

        @Override
        public InitMotionEvent[] newArray(int size) {
            return new InitMotionEvent[size];
        }
    };
    public String eventType;
    public Bundle extras;
    public Bundle feedbackCallback;

    @Override
    public int describeContents() {
        return 0;
    }

    public InitMotionEvent(Parcel parcel) {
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
        // This order must stay in step with the Parcel constructor above.
        parcel.writeString(getEventType());
        parcel.writeBundle(getExtras());
        parcel.writeBundle(this.feedbackCallback);
    }
}
