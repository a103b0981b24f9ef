package image;

import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import debug.AppDebug;

/** A listener of every Glide load: in debug runs it logs the loads that fail, with their cause. */
public class ImageLoadListener implements RequestListener<Object> {
    private static final String TAG = "ImageLoad";

    public static boolean isEnabled() {
        return AppDebug.isDebug();
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
        Log.w(TAG, "load failed: " + model, e);
        // Returning false lets Glide go on with its error handling: the error drawable and the
        // target's onLoadFailed.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets the resource reach the target as usual.
        return false;
    }
}
