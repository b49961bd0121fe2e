/*
 * Stand-in for the AMap location SDK's fix: an android.location.Location that also carries the
 * error code (0 = ok), error text and the city/address fields the stand-in client read from the
 * run's "amap.fix" setting.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String city;
    private final String cityCode;
    private final String adCode;
    private final String address;

    AMapLocation(int errorCode, String errorInfo, String city, String cityCode, String adCode, String address) {
        super("amap");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
        this.cityCode = cityCode;
        this.adCode = adCode;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }
}
