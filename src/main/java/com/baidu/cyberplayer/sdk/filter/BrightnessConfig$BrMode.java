/*
 * Lists brightness filter modes: none, enhance or reduce.
 */
package com.baidu.cyberplayer.sdk.filter;

public enum BrightnessConfig$BrMode {
    MODE_NONE,
    MODE_ENHANCE,
    MODE_REDUCE
}
