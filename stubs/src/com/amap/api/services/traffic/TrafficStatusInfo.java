/*
 * Stand-in for the AMap search SDK's road traffic entry: the coordinates of a road from the
 * stand-in data file.
 */
package com.amap.api.services.traffic;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class TrafficStatusInfo {
    private final List<LatLonPoint> coordinates;

    TrafficStatusInfo(List<LatLonPoint> coordinates) {
        this.coordinates = coordinates;
    }

    public List<LatLonPoint> getCoordinates() {
        return coordinates;
    }
}
