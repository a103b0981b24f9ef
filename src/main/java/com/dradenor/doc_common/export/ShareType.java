package com.dradenor.doc_common.export;

/**
 * Target channel for a share action; each constant names one destination.
 */
public enum ShareType {
    QQ,//对QQ好友分享
    QQ_ZONE,//分享到QQ空间
    WE_CHAT,//微信好友分享
    TIME_LINE,//分享到朋友圈
    SYSTEM,//调起系统分享
    DINGDING//分享给钉钉好友
}
