/*
 * Carries one download request (URL, size, offset, header and parameter maps, target path) across
 * a Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * Each map is written as a count followed by key and value strings, so a null or empty map comes
 * back as an empty, non-null HashMap.
 */
package com.baidu.cyberplayer.sdk.remote;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import remoteimpl.CyberDownloadItemCreator;

public class CyberDownloadItem implements Parcelable {
    /**
     * Unmarshalling is delegated to CyberDownloadItemCreator.
     */
    public static final Parcelable.Creator<CyberDownloadItem> CREATOR = new CyberDownloadItemCreator();
    public HashMap headers;
    public long offset;
    public HashMap params;
    public String path;
    public long size;
    public String url;

    /**
     * The read order must mirror writeToParcel step for step; reading a field out of order would
     * shift every later value. For example, headers {"a":"b"} arrive as int 1, then "a", then "b".
     */
    public CyberDownloadItem(Parcel in) {
        this.url = in.readString();
        this.size = in.readLong();
        this.offset = in.readLong();
        this.headers = new HashMap();
        int headerSize = in.readInt();
        for (int i = 0; i < headerSize; i++) {
            this.headers.put(in.readString(), in.readString());
        }
        this.params = new HashMap();
        int paramSize = in.readInt();
        for (int i = 0; i < paramSize; i++) {
            this.params.put(in.readString(), in.readString());
        }
        this.path = in.readString();
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.url);
        out.writeLong(this.size);
        out.writeLong(this.offset);
        // A null map is written as count 0, the same as an empty one, which keeps the reader's
        // loop count valid.
        if (this.headers == null || this.headers.size() <= 0) {
            out.writeInt(0);
        } else {
            out.writeInt(this.headers.size());
            // Keys and values are cast to String, so a non-String entry throws ClassCastException;
            // pairs follow HashMap iteration order.
            for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
                out.writeString((String) entry.getKey());
                out.writeString((String) entry.getValue());
            }
        }
        if (this.params == null || this.params.size() <= 0) {
            out.writeInt(0);
        } else {
            out.writeInt(this.params.size());
            for (Map.Entry entry2 : (Set<Map.Entry>) this.params.entrySet()) {
                out.writeString((String) entry2.getKey());
                out.writeString((String) entry2.getValue());
            }
        }
        out.writeString(this.path);
    }
}
