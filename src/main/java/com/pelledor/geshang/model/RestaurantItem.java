/*
 * An immutable value holder: the constructor sets all eight fields once and the getters only read
 * them, with no setters. A changed place therefore needs a new object, and NearByItem passes its
 * arguments straight to this constructor.
 */
package com.pelledor.geshang.model;

/**
 * One place found by a POI search: a restaurant, or (as NearByItem) a place nearby.
 */
public class RestaurantItem {
    private String name;
    private String imageUrl;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Kept as text, not as a number, so it is shown as given and is never compared or sorted
     * numerically here.
     */
    private String distance;
    private String type;
    private String tel;

    /**
     * Latitude comes before longitude; swapping the two doubles compiles without error and puts
     * the place at the wrong point.
     */
    public RestaurantItem(String name, String imageUrl, String address, double latitude, double longitude,
                          String distance, String type, String tel) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.type = type;
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getType() {
        return type;
    }

    public String getTel() {
        return tel;
    }
}
