/*
 * A Parcelable message carrying an event type, an extras Bundle and a Bundle that wraps a
 * FeedbackCallback binder across processes. The Parcel constructor and writeToParcel must keep the
 * same field order: type string, extras, then callback bundle. The callback setter and getter
 * share the key "kit_feedback_callback".
 */
package com.hihonor.android.magicx.intelligence.suggestion.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import callback.FeedbackCallback;

public class FeedbackEvent implements Parcelable {
    public static final Creator<FeedbackEvent> CREATOR = new Creator<FeedbackEvent>() {
        @Override
        public FeedbackEvent createFromParcel(Parcel parcel) {
            return new FeedbackEvent(parcel);
        }

        @Override
        public FeedbackEvent[] newArray(int i) {
            return new FeedbackEvent[i];
        }
    };
    public String eventType;
    public Bundle extras;
    public Bundle feedbackCallback;

    @Override
    public int describeContents() {
        return 0;
    }

    public FeedbackEvent() {
    }

    public FeedbackEvent(Parcel parcel) {
        this.eventType = parcel.readString();
        this.extras = parcel.readBundle();
        this.feedbackCallback = parcel.readBundle();
    }

    public FeedbackCallback getFeedbackCallback() {
        // Turns the stored binder back into a FeedbackCallback through the AIDL Stub, which gives
        // a proxy when the binder came from another process.
        return FeedbackCallback.Stub.asInterface(this.feedbackCallback.getBinder("kit_feedback_callback"));
    }

    public void setFeedbackCallback(FeedbackCallback feedbackCallback) {
        // A new Bundle replaces any earlier one, so only the most recent callback is kept.
        this.feedbackCallback = new Bundle();
        this.feedbackCallback.putBinder("kit_feedback_callback", feedbackCallback.asBinder());
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public void setExtras(Bundle bundle) {
        this.extras = bundle;
    }

    public String getEventType() {
        return this.eventType;
    }

    public void setEventType(String str) {
        this.eventType = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the Parcel constructor, or fields land in
        // the wrong slots.
        parcel.writeString(this.eventType);
        parcel.writeBundle(this.extras);
        parcel.writeBundle(this.feedbackCallback);
    }
}
