package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;

/** The advertiser shown on an ad. */
public class AdOwner implements Serializable, INoProguard {
    public String title;
    public String desc;
    /**
     * logo and rate are strings; every field starts null.
     */
    public String logo;
    public String rate;
}
