package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;

/** Where a click counts: hotAreaHitType 1 makes the whole ad clickable; hotAreaClose is the close button's size. */
public class ClickAreaConfig implements Serializable, INoProguard {
    /**
     * Integer fields, so unset differs from 0.
     */
    public Integer hotAreaHitType;
    public Integer hotAreaClose;
}
