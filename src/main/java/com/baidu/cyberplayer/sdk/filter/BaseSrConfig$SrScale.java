/*
 * Lists super-resolution scale factors, each carrying its multiplier as a float, for example 1.5
 * for SCALE_1_5X.
 */
package com.baidu.cyberplayer.sdk.filter;

public enum BaseSrConfig$SrScale {
    SCALE_1X(1.0f),
    SCALE_1_5X(1.5f),
    SCALE_2X(2.0f);
    
    private final float scale;

    private BaseSrConfig$SrScale(float scale) {
        this.scale = scale;
    }

    public float value() {
        return this.scale;
    }
}
