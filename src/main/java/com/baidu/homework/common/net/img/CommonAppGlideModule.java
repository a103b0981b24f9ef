/*
 * Sets up Glide for the app, but each of the three hooks first asks GlideModuleRegistry for a
 * delegate module and, if one is registered, passes the call to it and does nothing else. Without
 * a delegate, manifest parsing is off, and the memory cache is sized from the heap limit. The disk
 * cache goes under the image directory, a global request listener is added when enabled, and an
 * ImageUrl-to-InputStream loader is appended.
 */
package com.baidu.homework.common.net.img;

import android.content.Context;

import androidx.annotation.NonNull;

import com.baidu.homework.common.utils.DirectoryManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;

import java.io.File;
import java.io.InputStream;

import image.ImageLoadListener;
import image.GlideModuleRegistry;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import loadmodel.ImageUrl;

import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.LibraryGlideModule;

import loadmodel.ImageUrl.Loader;

@GlideModule
public class CommonAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // A registered delegate takes over the whole configuration
        AppGlideModule delegate = GlideModuleRegistry.getDelegate();
        if (delegate != null) {
            return delegate.isManifestParsingEnabled();
        }
        // Without a delegate, Glide skips modules declared in the manifest.
        return false;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        AppGlideModule delegate = GlideModuleRegistry.getDelegate();
        if (delegate != null) {
            delegate.applyOptions(context, builder);
            return;
        }
        // An exception partway through leaves only the options set before it, and Glide keeps its
        // defaults for the rest.
        try {
            // One twentieth of the heap limit in bytes; a 268435456-byte limit gives 13421772
            // bytes, about 12.8 MB.
            long memCacheSize = Runtime.getRuntime().maxMemory() / 20;
            builder.setMemoryCache(new LruResourceCache(memCacheSize));
            // The cache sits in a glide subfolder of the IMAGE directory, capped at 50 × 1024 ×
            // 1024 = 52428800 bytes.
            builder.setDiskCache(new DiskLruCacheFactory(DirectoryManager.getDirectory(DirectoryManager.DirType.IMAGE).getAbsolutePath() + File.separator + "glide", 50 * 1024 * 1024));
            if (ImageLoadListener.isEnabled()) {
                builder.addGlobalRequestListener(new ImageLoadListener());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        LibraryGlideModule delegate = GlideModuleRegistry.getDelegate();
        if (delegate != null) {
            delegate.registerComponents(context, glide, registry);
            return;
        }
        try {
            // append puts this loader after those already registered, so ImageUrl models are
            // fetched as InputStreams through a Loader.Factory built with this context.
            registry.append(ImageUrl.class, InputStream.class, new Loader.Factory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
