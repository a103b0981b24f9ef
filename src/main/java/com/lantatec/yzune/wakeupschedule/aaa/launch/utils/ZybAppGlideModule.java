/*
 * Configures Glide for the app. A static call registers a new instance with GlideModuleRegistry.
 * applyOptions sizes the memory and disk caches and may attach a global load listener.
 * registerComponents adds a loader so ImageUrl models can be read as input streams.
 * isManifestParsingEnabled returns false.
 */
package com.lantatec.yzune.wakeupschedule.aaa.launch.utils;

import android.content.Context;

import com.baidu.homework.common.net.img.AppGlideModuleDelegate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import image.GlideModuleRegistry;
import image.ImageLoadListener;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import storage.CacheDirectory;

import loadmodel.ImageUrl;
import loadmodel.ImageUrl.Loader;

public class ZybAppGlideModule extends AppGlideModuleDelegate {
    /**
     * Supplies the directory getter for the disk cache built in applyOptions; one is created per
     * module instance.
     */
    public final CacheDirectory cacheFactory = new CacheDirectory();

    public static void registerModule() {
        // Each call registers a new instance, so calling it twice gives the registry two modules.
        GlideModuleRegistry.INSTANCE.register(new ZybAppGlideModule());
    }
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Any exception while setting options is caught and dropped: settings applied before it
        // stay on the builder and the rest are skipped.
        try {
            //增加内存安全阈值
            MemorySizeCalculator memoryCalculator = new MemorySizeCalculator.Builder(context).build();
            builder.setMemorySizeCalculator(memoryCalculator);
            // The memory cache cap is one twentieth of the heap limit. With a 256 MB max heap it
            // is 256 / 20 = 12.8 MB. The calculator's own size is kept when it is already at or
            // below that.
            long defaultMemoryCacheSize = Runtime.getRuntime().maxMemory() / 20;
            if (memoryCalculator.getMemoryCacheSize() > defaultMemoryCacheSize) {
                builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize));
            }
            // 50MB磁盘缓存
            builder.setDiskCache(new DiskLruCacheFactory(cacheFactory.getDirectoryGetter(), 52428800L));
            // The listener is only added when isEnabled returns true while options are being
            // applied.
            if (ImageLoadListener.isEnabled()) {
                builder.addGlobalRequestListener(new ImageLoadListener());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        try {
            // Append rather than prepend, so loaders registered earlier for ImageUrl keep
            // priority. A failure is printed, and this loader is not added.
            registry.append(ImageUrl.class, InputStream.class, new Loader.Factory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
