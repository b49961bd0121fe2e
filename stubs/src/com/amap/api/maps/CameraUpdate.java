// Stand-in for the AMap 3D map SDK's CameraUpdate: a camera move kept as plain values, a new
// target and/or a new zoom, which AMap applies to its camera state.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    /** Null keeps the current target. */
    private final LatLng target;
    /** NaN keeps the current zoom. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    LatLng applyTarget(LatLng current) {
        return target != null ? target : current;
    }

    float applyZoom(float current) {
        return Float.isNaN(zoom) ? current : zoom;
    }
}
