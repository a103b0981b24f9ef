package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;
import java.util.List;

/** Report URLs of an ad: called on its click and on video play. */
public class AdnReport implements Serializable, INoProguard {
    /**
     * Each entry is one URL; both lists start null.
     */
    public List<String> click;
    public List<String> videoPlay;
}
