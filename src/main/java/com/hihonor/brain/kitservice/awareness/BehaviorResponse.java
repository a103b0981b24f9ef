/*
 * A Parcelable reply holding an integer status followed by a list of behaviors, written and read
 * in that order.
 */
package com.hihonor.brain.kitservice.awareness;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BehaviorResponse implements Parcelable {
    public static final Creator<BehaviorResponse> CREATOR = new Creator<BehaviorResponse>() {
        @Override
        public BehaviorResponse createFromParcel(Parcel parcel) {
            return new BehaviorResponse(parcel);
        }

        @Override
        public BehaviorResponse[] newArray(int size) {
            return new BehaviorResponse[size];
        }
    };
    public List behaviors;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    public BehaviorResponse(Parcel parcel) {
        this.status = parcel.readInt();
        // Uses this class's loader so that Parcelable elements from this package can be re-created
        // when the list is read.
        this.behaviors = parcel.readArrayList(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The status goes first and the list second, matching the constructor.
        parcel.writeInt(this.status);
        parcel.writeList(this.behaviors);
    }
}
