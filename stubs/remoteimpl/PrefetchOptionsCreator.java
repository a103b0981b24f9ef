/*
 * Rebuilds DuMediaPrefetchOptions from a parcel through its Parcel constructor.
 */
package remoteimpl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cyberplayer.sdk.remote.DuMediaPrefetchOptions;

/** Reads {@link DuMediaPrefetchOptions} back from its parcel. */
public class PrefetchOptionsCreator implements Parcelable.Creator<DuMediaPrefetchOptions> {
    @Override
    public DuMediaPrefetchOptions createFromParcel(Parcel in) {
        return new DuMediaPrefetchOptions(in);
    }

    @Override
    public DuMediaPrefetchOptions[] newArray(int size) {
        return new DuMediaPrefetchOptions[size];
    }
}
