package common;

import android.os.Environment;

/** The state of the shared external storage. */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
