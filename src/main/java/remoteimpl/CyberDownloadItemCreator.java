package remoteimpl;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.cyberplayer.sdk.remote.CyberDownloadItem;

/** Reads a {@link CyberDownloadItem} back from its parcel. */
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
