/*
 * Adds APNG support to Glide as a library module, gated by a stored preference flag. When the flag
 * is set, the module passes decoders for InputStream and ByteBuffer sources that produce
 * FrameSeqDecoder to registry.OooOOOO. It passes transcoders from FrameSeqDecoder to Drawable and
 * to Bitmap to registry.OooOOoo.
 */
package com.baidu.homework.common.net.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.dradenor.lib.LibPreference;

import java.io.InputStream;
import java.nio.ByteBuffer;

import apng.ApngBitmapTranscoder;
import apng.ApngBufferDecoder;
import apng.ApngDrawableTranscoder;
import apng.ApngStreamDecoder;

import commonutil.SharedPrefsKt;

import com.bumptech.glide.module.LibraryGlideModule;

@GlideModule
public class GlideAPNGModule extends LibraryGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The base registration runs before the flag check, so it happens whether or not APNG is
        // enabled.
        super.registerComponents(context, glide, registry);
        // APNG decoding is registered only when enabled in the preferences
        if (SharedPrefsKt.getBoolean(LibPreference.GLIDE_SUPPORT_APNG)) {
            // One buffer decoder instance is shared: it is passed directly for ByteBuffer sources
            // and is also wrapped by the stream decoder for InputStream sources.
            ApngBufferDecoder apngDecoder = new ApngBufferDecoder();
            registry.OooOOOO(InputStream.class, FrameSeqDecoder.class, new ApngStreamDecoder(apngDecoder));
            registry.OooOOOO(ByteBuffer.class, FrameSeqDecoder.class, apngDecoder);
            registry.OooOOoo(FrameSeqDecoder.class, Drawable.class, new ApngDrawableTranscoder());
            // The Bitmap transcoder is built from glide.OooO0o() on the Glide instance passed in.
            registry.OooOOoo(FrameSeqDecoder.class, Bitmap.class, new ApngBitmapTranscoder(glide.OooO0o()));
        }
    }
}
