package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;
import java.util.List;

/** The creative of an ad: texts, how long it shows, and its files. */
public class AdMaterials implements Serializable, INoProguard {
    public String title;
    public String desc;
    /**
     * Integer, so an unset duration stays null instead of 0.
     */
    public Integer showDuration;
    public List<FileMaterials> fileList;

    /** One file of a creative: fileType 1 is an image, any other a video (with its preview image). */
    public static class FileMaterials implements Serializable, INoProguard {
        public String url;
        public int fileType;
        public String videoPreviewUrl;
    }
}
