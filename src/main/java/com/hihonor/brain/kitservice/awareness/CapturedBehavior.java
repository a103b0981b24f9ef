/*
 * A Parcelable record of one observed behavior: a type string, an integer count and a detail
 * string. They cross the parcel in exactly that order.
 */
package com.hihonor.brain.kitservice.awareness;

import android.os.Parcel;
import android.os.Parcelable;

public class CapturedBehavior implements Parcelable {
    public static final Creator<CapturedBehavior> CREATOR = new Creator<CapturedBehavior>() {
        @Override
        public CapturedBehavior createFromParcel(Parcel parcel) {
            return new CapturedBehavior(parcel);
        }

        @Override
        public CapturedBehavior[] newArray(int size) {
            return new CapturedBehavior[size];
        }
    };
    public int count;
    public String detail;
    public String type;

    @Override
    public int describeContents() {
        return 0;
    }

    public CapturedBehavior(Parcel parcel) {
        this.type = parcel.readString();
        this.count = parcel.readInt();
        this.detail = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The constructor reads type, count and detail in this same order; any change has to be
        // made on both sides.
        parcel.writeString(this.type);
        parcel.writeInt(this.count);
        parcel.writeString(this.detail);
    }
}
