/*
 * Stand-in for the AMap search SDK's place: one place of the stand-in data file as the stand-in
 * POI search returns it (address as snippet, kinds text as direction, distance in whole metres
 * from the search centre or -1 without one).
 */
package com.amap.api.services.core;

import com.amap.api.services.poisearch.Photo;

import java.util.List;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private final int distance;
    private final String direction;
    private final String tel;
    private final String cityName;
    private final List<Photo> photos;

    public PoiItem(String title, String snippet, LatLonPoint latLonPoint, int distance,
                   String direction, String tel, String cityName, List<Photo> photos) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.distance = distance;
        this.direction = direction;
        this.tel = tel;
        this.cityName = cityName;
        this.photos = photos;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public int getDistance() {
        return distance;
    }

    public String getDirection() {
        return direction;
    }

    public String getTel() {
        return tel;
    }

    public String getCityName() {
        return cityName;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
