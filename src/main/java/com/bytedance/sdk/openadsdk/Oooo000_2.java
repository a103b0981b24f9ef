/*
 * Supplies a location as a pair of latitude and longitude doubles.
 */
package com.bytedance.sdk.openadsdk;

public interface Oooo000_2 {
    /**
     * 返回地址位置纬度
     */
    double getLatitude() ;
    /**
     * 返回地址位置经度
     */
    double getLongitude();
}
