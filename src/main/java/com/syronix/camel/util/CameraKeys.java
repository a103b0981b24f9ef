/*
 * Defines camera preference keys, each with a default value and a fixed namespace, and reads or
 * writes the stored value through CameraPreferenceHelper.
 */
package com.syronix.camel.util;

import android.content.Context;

import camerapref.CameraPreferenceHelper;

public enum CameraKeys implements CropChangedListener.PreferenceKey {
    /**
     * The default 0 is boxed to an Integer because the field is an Object.
     */
    KEY_FACING(0);

    private Object defaultValue;
    CameraKeys(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    public Object get(Context context, Class cls) {
        return CameraPreferenceHelper.getValue(this, context, cls);
    }

    public void set(Context context, Object val) {
        CameraPreferenceHelper.setValue(this, context, val);
    }

    @Override
    public String getNameSpace() {
        return "ZybCameraPreference";
    }
}
