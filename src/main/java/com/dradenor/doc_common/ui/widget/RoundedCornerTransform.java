/*
 * Paints the whole source through a clamped BitmapShader as a rounded rectangle into a pooled
 * bitmap of the source's own size. Each corner whose bit is clear is then painted again as a
 * radius-by-radius square from the same shader, which puts the square corner back. The output
 * ignores outWidth and outHeight. equals, hashCode and the disk-cache key all derive from radius
 * and corners, so Glide treats two instances with equal values as the same transform.
 */
package com.dradenor.doc_common.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a picture by radius px; corners is a mask of
 * the rounded corners (1 left-top, 2 right-top, 4 left-bottom, 8 right-bottom; 15 all four).
 */
public class RoundedCornerTransform extends BitmapTransformation {
    private final int radius;
    private final int corners;

    public RoundedCornerTransform(Context context, int radius, int corners) {
        this.radius = radius;
        this.corners = corners;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth(), h = toTransform.getHeight();
        Bitmap out = pool.get(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // Corners left square are drawn over the rounding again.
        if ((corners & 1) == 0) canvas.drawRect(0, 0, radius, radius, paint);
        // For corners 5 (bits 1 and 4), bits 2 and 8 are clear, so this patch and the right-bottom
        // one are repainted square while both left corners stay round.
        if ((corners & 2) == 0) canvas.drawRect(w - radius, 0, w, radius, paint);
        if ((corners & 4) == 0) canvas.drawRect(0, h - radius, radius, h, paint);
        if ((corners & 8) == 0) canvas.drawRect(w - radius, h - radius, w, h, paint);
        return out;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text changes with radius and corners; otherwise Glide's disk cache could return
        // a picture rounded with other values.
        messageDigest.update(("RoundedCornerTransform" + radius + "_" + corners).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransform
                && ((RoundedCornerTransform) o).radius == radius && ((RoundedCornerTransform) o).corners == corners;
    }

    @Override
    public int hashCode() {
        return ("RoundedCornerTransform" + radius + "_" + corners).hashCode();
    }
}
