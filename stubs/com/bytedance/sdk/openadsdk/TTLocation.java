// Stand-in for the CSJ SDK's location type (see TTAdSdk).
package com.bytedance.sdk.openadsdk;

public interface TTLocation {
    double getLatitude();

    double getLongitude();
}
