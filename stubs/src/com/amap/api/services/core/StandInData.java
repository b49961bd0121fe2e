/*
 * Helper of the AMap search stand-ins (not an SDK class): loads the small data file of places and
 * roads, /amap/places.json on the classpath, that the stand-in PoiSearch and TrafficSearch search,
 * and measures straight-line (haversine) distances in metres.
 */
package com.amap.api.services.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StandInData {
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static JSONObject data;

    private StandInData() {
    }

    public static JSONArray places() {
        return load().optJSONArray("places");
    }

    public static JSONArray roads() {
        return load().optJSONArray("roads");
    }

    public static int distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h)));
    }

    private static synchronized JSONObject load() {
        if (data == null) {
            try (InputStream in = StandInData.class.getResourceAsStream("/amap/places.json")) {
                if (in == null) {
                    throw new IllegalStateException("/amap/places.json is not on the classpath");
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                data = new JSONObject(bytes.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read /amap/places.json", e);
            }
        }
        return data;
    }
}
