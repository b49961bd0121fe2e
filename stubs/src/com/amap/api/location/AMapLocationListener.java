/*
 * Stand-in for the AMap location SDK's listener: receives the fixes a stand-in AMapLocationClient
 * delivers on the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
