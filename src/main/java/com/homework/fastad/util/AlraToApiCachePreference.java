/*
 * Preference keys for cached fast-ad API data. The single key defaults to an ApiSpCacheModel, and
 * all keys report one fixed namespace.
 */
package com.homework.fastad.util;

import androidx.annotation.NonNull;

import com.homework.fastad.cache.ApiSpCacheModel;

import baseutil.SharedPrefsKt.PreferenceKey;

/**
 * 快速广告需要缓存的内容
 *
 */
public enum AlraToApiCachePreference implements PreferenceKey {

    /**
     * The default model is built once when the enum loads, and every getDefaultValue call returns
     * that same instance.
     */
    FAST_AD_SPLASH_CACHE(new ApiSpCacheModel());

    private final Object defaultValue;

    AlraToApiCachePreference(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @NonNull
    @Override
    public String getNameSpace() {
        return "AlraToApiCachePreference";
    }
}
