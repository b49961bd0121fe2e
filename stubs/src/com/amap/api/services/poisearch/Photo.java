/*
 * Stand-in for the AMap search SDK's place photo: just the photo URL from the stand-in data file.
 */
package com.amap.api.services.poisearch;

public class Photo {
    private final String url;

    Photo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
