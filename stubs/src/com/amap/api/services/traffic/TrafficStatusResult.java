/*
 * Stand-in for the AMap search SDK's traffic result: a plain Chinese description of the road's
 * stored traffic state and the road found by the stand-in TrafficSearch.
 */
package com.amap.api.services.traffic;

import java.util.List;

public class TrafficStatusResult {
    private final String description;
    private final List<TrafficStatusInfo> roads;

    TrafficStatusResult(String description, List<TrafficStatusInfo> roads) {
        this.description = description;
        this.roads = roads;
    }

    public String getDescription() {
        return description;
    }

    public List<TrafficStatusInfo> getRoads() {
        return roads;
    }
}
