// Stand-in for the AMap 3D map SDK's UiSettings. The stand-in map draws no compass, scale bar or
// my-location button, so the settings are accepted and change nothing.
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
