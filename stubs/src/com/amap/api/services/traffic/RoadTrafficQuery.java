/*
 * Stand-in for the AMap search SDK's road traffic query: a road name and an adcode whose city
 * (its first four digits) the stand-in TrafficSearch looks the road up in. The data file has one
 * traffic state per road, so the level is accepted and not used.
 */
package com.amap.api.services.traffic;

public class RoadTrafficQuery {
    final String road;
    final String adCode;

    public RoadTrafficQuery(String road, String adCode, int level) {
        this.road = road;
        this.adCode = adCode;
    }
}
