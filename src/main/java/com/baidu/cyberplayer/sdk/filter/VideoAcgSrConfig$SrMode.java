/*
 * Lists two super-resolution modes, favouring speed or quality.
 */
package com.baidu.cyberplayer.sdk.filter;

public enum VideoAcgSrConfig$SrMode {
    MODE_SPEED_FIRST,
    MODE_QUALITY_FIRST
}
