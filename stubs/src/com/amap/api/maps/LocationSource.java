// Stand-in for the AMap 3D map SDK's LocationSource: the app supplies my-location fixes to the
// map through it. AMap activates it while my-location is enabled and hands it a listener that
// takes the fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
