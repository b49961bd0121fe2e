// Stand-in for the AMap 3D map SDK's MarkerOptions: the chainable values AMap.addMarker turns
// into a Marker.
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in map draws no info window, so there is nothing to turn over. */
    public MarkerOptions autoOverturnInfoWindow(boolean overturn) {
        return this;
    }
}
