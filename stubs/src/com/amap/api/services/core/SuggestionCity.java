/*
 * Stand-in for the AMap search SDK's suggested city: the name of a city where the stand-in POI
 * search found the keyword when the queried city had none.
 */
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityName;

    public SuggestionCity(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
