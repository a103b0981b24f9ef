/*
 * Holds prefetch options as a string map that travels across a Parcel through writeMap and
 * readHashMap. putOption stores integer values as decimal strings, for example 30 becomes "30".
 */
package com.baidu.cyberplayer.sdk.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import remoteimpl.PrefetchOptionsCreator;

public class DuMediaPrefetchOptions implements Parcelable {
    public static final Parcelable.Creator<DuMediaPrefetchOptions> CREATOR = new PrefetchOptionsCreator();
    public Map options;

    public DuMediaPrefetchOptions() {
        this.options = new HashMap();
    }

    /**
     * The empty map made here is replaced by whatever readFromParcel reads.
     */
    public DuMediaPrefetchOptions(Parcel in) {
        this.options = new HashMap();
        readFromParcel(in);
    }

    public void readFromParcel(Parcel parcel) {
        // Replaces the current map with the one read from the Parcel, using HashMap's class loader
        // for its entries.
        this.options = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    public void putOption(String key, int value) {
        // A null key is ignored, and a null map is recreated before insertion.
        if (key != null) {
            if (this.options == null) {
                this.options = new HashMap();
            }
            this.options.put(key, String.valueOf(value));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(this.options);
    }
}
