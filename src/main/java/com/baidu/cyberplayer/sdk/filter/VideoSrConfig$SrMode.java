/*
 * Lists super-resolution modes; only a performance mode is defined.
 */
package com.baidu.cyberplayer.sdk.filter;

public enum VideoSrConfig$SrMode {
    MODE_PERFORMANCE
}
