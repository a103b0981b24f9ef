package com.dradenor.doc_common.ui.crop;

/**
 * Crop edit actions. Appending a constant leaves the ordinals of the existing ones unchanged.
 */
public enum BehaviorType {
    CROP_ALL, //裁边
    RESET, //重置
    ROTATION, //旋转
    INITAL //初始化
    ;
}
