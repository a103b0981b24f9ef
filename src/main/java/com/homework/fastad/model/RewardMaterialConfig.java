package com.homework.fastad.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;

/** Times of a reward ad, in seconds: how long it must be watched, after a click, and when to remind. */
public class RewardMaterialConfig implements Serializable, INoProguard {
    /**
     * Each time stays 0 unless it is set.
     */
    public int browseDuration;
    public int clickBrowseDuration;
    public int alterRemindTime;
}
