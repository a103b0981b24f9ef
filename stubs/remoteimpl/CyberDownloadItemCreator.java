package remoteimpl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cyberplayer.sdk.remote.CyberDownloadItem;

/**
 * Stand-in for a piece of the video player SDK (its remoteimpl package is not in the files): the parcel
 * creator that the SDK's remote classes import.
 * Reads {@link CyberDownloadItem} back from its parcel. */
public class CyberDownloadItemCreator implements Parcelable.Creator<CyberDownloadItem> {
    @Override
    public CyberDownloadItem createFromParcel(Parcel in) {
        return new CyberDownloadItem(in);
    }

    @Override
    public CyberDownloadItem[] newArray(int size) {
        return new CyberDownloadItem[size];
    }
}
