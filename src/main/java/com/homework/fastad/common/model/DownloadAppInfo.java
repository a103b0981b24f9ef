package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;

/** The app an ad offers for download. */
public class DownloadAppInfo implements Serializable, INoProguard {
    /**
     * Every field is a string and starts null until filled.
     */
    public String appName;
    public String appVersion;
    public String developer;
    public String privacyUrl;
    public String permissionUrl;
}
