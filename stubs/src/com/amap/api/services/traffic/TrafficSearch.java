/*
 * Stand-in for the AMap search SDK's traffic search. Instead of asking the vendor's service it
 * looks the road up by exact name among the roads of the stand-in data file (see StandInData)
 * whose adcode is in the query's city (same first four digits), and posts to the listener on the
 * main thread: code 1000 with the road's state and coordinates, or NO_SUCH_ROAD and no result.
 */
package com.amap.api.services.traffic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrafficSearch {
    private static final int SUCCESS = 1000;
    private static final int NO_SUCH_ROAD = 2000;

    private OnTrafficSearchListener listener;

    public TrafficSearch(Context context) {
    }

    public void setTrafficSearchListener(OnTrafficSearchListener listener) {
        this.listener = listener;
    }

    public void loadTrafficByRoadAsyn(RoadTrafficQuery query) {
        // The road lookup runs on the calling thread and only the callback is posted, whereas the
        // AMap SDK searches in the background.
        final TrafficStatusResult result = search(query);
        final OnTrafficSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onRoadTrafficSearched(result, result == null ? NO_SUCH_ROAD : SUCCESS);
                }
            }
        });
    }

    private static TrafficStatusResult search(RoadTrafficQuery query) {
        JSONArray roads = StandInData.roads();
        for (int i = 0; i < roads.length(); i++) {
            JSONObject road = roads.optJSONObject(i);
            if (road.optString("name").equals(query.road) && sameCity(road.optString("adCode"), query.adCode)) {
                List<LatLonPoint> coordinates = new ArrayList<>();
                JSONArray points = road.optJSONArray("coordinates");
                for (int j = 0; j < points.length(); j++) {
                    JSONArray point = points.optJSONArray(j);
                    coordinates.add(new LatLonPoint(point.optDouble(0), point.optDouble(1)));
                }
                String description = query.road + "当前路况：" + road.optString("state");
                return new TrafficStatusResult(description,
                        Collections.singletonList(new TrafficStatusInfo(coordinates)));
            }
        }
        return null;
    }

    private static boolean sameCity(String adCode, String otherAdCode) {
        return otherAdCode != null && adCode.length() >= 4 && otherAdCode.length() >= 4
                && adCode.substring(0, 4).equals(otherAdCode.substring(0, 4));
    }

    public interface OnTrafficSearchListener {
        void onRoadTrafficSearched(TrafficStatusResult result, int errorCode);
    }
}
