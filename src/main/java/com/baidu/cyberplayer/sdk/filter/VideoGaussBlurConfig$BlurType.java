/*
 * Lists blur directions: horizontal, vertical or both axes.
 */
package com.baidu.cyberplayer.sdk.filter;

public enum VideoGaussBlurConfig$BlurType {
    TYPE_X,
    TYPE_Y,
    TYPE_XY
}
