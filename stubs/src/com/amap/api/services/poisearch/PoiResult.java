/*
 * Stand-in for the AMap search SDK's POI result: one page of places found by the stand-in
 * PoiSearch, and the cities suggested when the keyword exists only outside the queried city.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final List<SuggestionCity> suggestionCities;

    PoiResult(ArrayList<PoiItem> pois, List<SuggestionCity> suggestionCities) {
        this.pois = pois;
        this.suggestionCities = suggestionCities;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public List<SuggestionCity> getSearchSuggestionCitys() {
        return suggestionCities;
    }
}
