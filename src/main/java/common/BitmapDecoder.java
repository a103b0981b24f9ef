package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes picture files within a pixel budget. */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /**
     * The picture in the file, scaled down by powers of two until it has at most {@code maxPixels}
     * pixels; null when the file is no picture.
     */
    public static Bitmap decode(File file, long maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size. No pixels are decoded yet.
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A missing or unreadable file gives non-positive bounds and so returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Each doubling quarters the pixel count, and long keeps the product from overflowing.
        // E.g. 4000x3000 with a budget of 2,000,000 ends at 4, giving 1000x750.
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
