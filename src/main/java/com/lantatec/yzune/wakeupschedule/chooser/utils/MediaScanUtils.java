/*
 * Asks the system media scanner to scan one file path, with no MIME type and no completion
 * callback.
 */
package com.lantatec.yzune.wakeupschedule.chooser.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Tells the media store about a file. */
public final class MediaScanUtils {
    private MediaScanUtils() {
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
