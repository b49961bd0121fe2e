/*
 * Stand-in for the AMap location SDK's client options. The stand-in client delivers one fix per
 * startLocation whatever the mode or the once flag, so the options are accepted and not kept.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * The AMap SDK's mode enum also has Device_Sensors; this stub offers only these two modes.
     */
    public enum AMapLocationMode {
        Battery_Saving,
        Hight_Accuracy
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setOnceLocation(boolean once) {
    }
}
