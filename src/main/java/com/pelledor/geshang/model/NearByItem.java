package com.pelledor.geshang.model;

/**
 * A place nearby, found by a keyword POI search; the same shape as RestaurantItem.
 */
public class NearByItem extends RestaurantItem {
    public NearByItem(String name, String imageUrl, String address, double latitude, double longitude,
                      String distance, String type, String tel) {
        // Adds no fields or behaviour; it only lets nearby results be told apart by type.
        super(name, imageUrl, address, latitude, longitude, distance, type, tel);
    }
}
