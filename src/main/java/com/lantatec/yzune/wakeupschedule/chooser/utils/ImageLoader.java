package com.lantatec.yzune.wakeupschedule.chooser.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads the app's pictures into image views through Glide (animated ones play). */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the drawable resource into the view; 0 leaves the view as it is. */
    public void load(int resId, Context context, ImageView imageView) {
        // 0 is never a valid resource id, so nothing loads and the view keeps its old image.
        if (resId != 0) {
            // The load is tied to the lifecycle of context.
            Glide.with(context).load(resId).into(imageView);
        }
    }
}
