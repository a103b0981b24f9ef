/*
 * Enum of stored settings kept under one fixed namespace, with each constant carrying its own
 * default value. The get and set methods pass the constant itself as the key to PreferenceHelper.
 */
package com.dradenor.doc_common.common;

import util.PreferenceHelper;
import util.PreferenceItem;

public enum ScanPreference implements PreferenceItem.Key {
    /**
     * 最新扫描id
     */
    RECENT_SCAN_ID(""),

    /**
     * 是否展示图片排序引导
     */
    SHOW_IMAGE_SORT_GUIDE(true),

    /**
     * 画笔大小记录
     */
    KEY_DRAW_PAINT_WIDTH(22);

    /**
     * Held as Object, so its type is whatever the constant supplies (a String, a Boolean or an
     * Integer here), and untyped reads must be cast by the caller.
     */
    private final Object defaultValue;

    private ScanPreference(Object defalutValue) {
        this.defaultValue = defalutValue;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getNameSpace() {
        return "ScanPreference";
    }

    public void set(Object value) {
        PreferenceHelper.set(this, value);
    }

    public Object get() {
        return PreferenceHelper.get(this);
    }

    /**
     * Typed read that passes the requested class to the helper along with this key.
     */
    @Override
    public Object get(Class clazz) {
        return PreferenceHelper.get(this, clazz);
    }
}
