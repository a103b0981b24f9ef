package com.dradenor.doc_common.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the crop view's picture off the main thread, scaled down to at most twice the screen's
 * size, and hands it to the callback on the main thread (null when the file is no picture).
 */
public final class CropBitmapLoader {
    /**
     * One thread for all loads: they run one at a time, in call order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CropBitmapLoader() {
    }

    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    public static void load(Context context, String path, Callback callback) {
        // Twice the larger screen side, e.g. a 1080 × 2400 screen gives 4800.
        int max = 2 * Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size and decodes no pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles until the larger side fits: a 12000 px side with max 4800 stops at 4 (12000
            // / 4 = 3000). For a file that is no picture the size reads -1, so the loop keeps 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > max) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // Delivered on the main thread, and it can be null.
            main.post(() -> callback.onLoaded(bitmap));
        });
    }
}
