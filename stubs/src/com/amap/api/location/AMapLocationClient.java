/*
 * Stand-in for the AMap location SDK's client. Instead of locating the device it reads the run's
 * position from the system property "amap.fix" ("latitude,longitude,city,cityCode,adCode,address")
 * when startLocation is called, and posts one fix to the listener on the main thread; without the
 * property, or when it does not parse, it posts a location with a non-zero error code.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int NO_FIX = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        final AMapLocation location = readFix(System.getProperty("amap.fix"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /** Drops a fix that was posted but not delivered yet. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readFix(String setting) {
        String[] parts = setting == null ? new String[0] : setting.split(",", 6);
        if (parts.length == 6) {
            try {
                double latitude = Double.parseDouble(parts[0].trim());
                double longitude = Double.parseDouble(parts[1].trim());
                AMapLocation location = new AMapLocation(0, "success",
                        parts[2].trim(), parts[3].trim(), parts[4].trim(), parts[5].trim());
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                return location;
            } catch (NumberFormatException e) {
                // falls through to the error location below
            }
        }
        return new AMapLocation(NO_FIX, "无法获取当前位置（amap.fix 未设置或格式不对）", "", "", "", "");
    }
}
