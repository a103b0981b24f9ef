/*
 * Holds the settings for an ad's custom gesture interaction: swipe or slide style, when it shows,
 * shake sensitivity and angles, the skip button and the notification card layout. All fields are
 * public, and the class is Serializable so it can be passed around whole.
 */
package com.homework.fastad.common.model;

import com.baidu.homework.common.utils.INoProguard;

import java.io.Serializable;

public class InteractConfig implements Serializable, INoProguard {
    public int enable;                               //0:不展示广告自定义交互，默认交互。1:展示
    public int type;                                 //0:滑动(右滑左滑); 1:上滑
    public int showMoment;                           //展示交互的时刻  0:广告展示前; 1:广告展示后; 2:广告中
    public int slideAt;                              //滑动进度（广告中）
    public int skipPosition;                         //跳过按钮是否保持固定位置(广告中展示才有意义。由于要获取滑动进度。不使用时考虑固定位置)
    public int showDuration;                         //展示多少秒看的广告后自动进入下一条广告
    public int enableAdAction;                       //点击广告内容是否调整落地页
    public int slideStyle;                           //对应slideStyleType
    public int slide2Style;                          //对应slide2StyleType
    public int skipStyle;                            //跳过按钮是否需要摇一摇的提示（只针对skipPosition为1的情况）
    public int maxInteractAngle;                     //交互翻转角度
    /**
     * Marked transient, so Java serialization of this config leaves it out and it comes back null
     * after deserialization.
     */
    public @Deprecated transient String desc;                    //手势交互文案
    public String title;                             //广告标题

    public int sensitivity;                          //摇一摇灵敏度
    /**
     * Transient as well, so it comes back 0 after deserialization.
     */
    public @Deprecated transient int shakeTriggerDestroy;                //摇一摇触发销毁
    public float shakeAcceleration;                  //触发摇一摇重力加速度
    public int shakeSingleDirectionAngle;            //单方向摇一摇兴趣度（角度）
    public int shakeTotalAngle;                      //摇一摇总角度（一次晃动触发的最小角度）

    public int notifyStyle;                          //通知栏插入卡片以单行样式展示还是多行样式展示。(0:单行;1:多行)
}
