/*
 * Stand-in for the AMap search SDK's POI search. Instead of asking the vendor's service it searches
 * the places of the stand-in data file (see StandInData): the keyword matches a name or a kind,
 * the category one of the kinds, the city a place's city name, city code or adcode (empty or null
 * matches all), the bound keeps places within its radius by haversine distance and sorts them
 * nearest first; the result is one page (page numbers start at 0) and is posted to the listener on
 * the main thread with code 1000. When the keyword is found only in other cities, the result has
 * no places and names those cities as suggestions.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInData;
import com.amap.api.services.core.SuggestionCity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    private static final int SUCCESS = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Here the search runs on the calling thread and only the callback is posted; the SDK searches
     * in the background.
     */
    public void searchPOIAsyn() {
        final PoiResult result = search();
        final OnPoiSearchListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        Set<String> otherCities = new LinkedHashSet<>();
        boolean inCity = false;
        JSONArray places = StandInData.places();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            String kinds = place.optString("kinds");
            if (!matchesKeyword(place.optString("name"), kinds) || !matchesCategory(kinds)) {
                continue;
            }
            if (!matchesCity(place)) {
                otherCities.add(place.optString("city"));
                continue;
            }
            inCity = true;
            LatLonPoint point = new LatLonPoint(place.optDouble("lat"), place.optDouble("lng"));
            int distance = bound == null ? -1 : StandInData.distance(bound.center, point);
            if (bound != null && distance > bound.radius) {
                continue;
            }
            List<Photo> photos = new ArrayList<>();
            if (!place.optString("photo").isEmpty()) {
                photos.add(new Photo(place.optString("photo")));
            }
            found.add(new PoiItem(place.optString("name"), place.optString("address"), point, distance,
                    kinds, place.optString("tel"), place.optString("city"), photos));
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Integer.compare(a.getDistance(), b.getDistance());
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        List<SuggestionCity> suggestions = new ArrayList<>();
        if (!inCity) {
            for (String city : otherCities) {
                suggestions.add(new SuggestionCity(city));
            }
        }
        return new PoiResult(new ArrayList<>(found.subList(from, to)), suggestions);
    }

    private boolean matchesKeyword(String name, String kinds) {
        return isEmpty(query.keyword) || name.contains(query.keyword) || kinds.contains(query.keyword);
    }

    private boolean matchesCategory(String kinds) {
        if (isEmpty(query.category)) {
            return true;
        }
        for (String kind : kinds.split(";")) {
            if (kind.equals(query.category)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesCity(JSONObject place) {
        String city = query.city;
        return isEmpty(city) || city.equals(place.optString("city")) || (city + "市").equals(place.optString("city"))
                || city.equals(place.optString("cityCode")) || city.equals(place.optString("adCode"));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /** radius in metres */
        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem poiItem, int rCode);
    }
}
