package com.lantatec.yzune.wakeupschedule.aaa.launch.utils;

import android.content.Context;

import com.baidu.homework.common.net.img.AppGlideModuleDelegate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import java.io.InputStream;

import image.GlideModuleRegistry;
import image.ImageLoadListener;

import cache.DateUtils;
import cache.DiskCacheFactory;
import cache.LruMemoryCache;

import storage.CacheDirectory;

import loader.ImageModelLoader;

public class ZybAppGlideModule extends AppGlideModuleDelegate {
    public final CacheDirectory cacheFactory = new CacheDirectory();

    /**
     * Registers a new instance with the shared registry; each call adds another instance.
     */
    public static void registerModule() {
        GlideModuleRegistry.INSTANCE.register(new ZybAppGlideModule());
    }
    @Override
    public boolean isManifestParsingEnabled() {
        // Manifest modules are turned off so only modules set up in code take part.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        try {
            //增加内存安全阈值
            DateUtils memoryCalculator = new DateUtils.Builder(context).build();
            builder.OooO0o0(memoryCalculator);
            // Caps the memory cache at one twentieth of the heap; with a 256 MB heap this gives
            // about 12.8 MB.
            long defaultMemoryCacheSize = Runtime.getRuntime().maxMemory() / 20;
            // The cap only replaces the calculated size when that size is larger, so the smaller
            // of the two is used.
            if (memoryCalculator.getMemoryCacheSize() > defaultMemoryCacheSize) {
                builder.OooO0Oo(new LruMemoryCache(defaultMemoryCacheSize));
            }
            // 50MB磁盘缓存
            builder.OooO0OO(new DiskCacheFactory(cacheFactory.getDirectoryGetter(), 52428800L));
            if (ImageLoadListener.isEnabled()) {
                builder.OooO0O0(new ImageLoadListener());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        try {
            // Lets ImageUrlModel values load as InputStream through the custom loader factory.
            registry.OooOo00(imagemodel.ImageUrlModel.class, InputStream.class, new ImageModelLoader.Factory(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
