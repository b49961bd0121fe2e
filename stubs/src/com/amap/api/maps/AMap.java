// Stand-in for the AMap 3D map SDK's AMap controller. Nothing is drawn: the camera is plain state
// (target and zoom) that animateCamera sets at once, each marker becomes a label in the MapView
// (its title, plus its icon if it has one) whose tap calls the info-window click listener with
// that marker, and enabling my-location activates the LocationSource, whose fixes move the camera
// target as the my-location type says.
package com.amap.api.maps;

import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

    /** Centres the camera on the first fix after activation. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    /** Keeps the camera on every fix. */
    public static final int LOCATION_TYPE_MAP_ROTATE = 2;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled, locationActive, located;
    private int myLocationType = LOCATION_TYPE_LOCATE;

    /** Null until something moves the camera. */
    private LatLng cameraTarget;
    private float cameraZoom = 10f;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        setLocationActive(false);
        locationSource = source;
        setLocationActive(myLocationEnabled);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        setLocationActive(enabled);
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    /** Activates or deactivates the location source, once per change. */
    void setLocationActive(boolean active) {
        if (locationSource == null || active == locationActive) {
            return;
        }
        locationActive = active;
        if (!active) {
            locationSource.deactivate();
            return;
        }
        located = false;
        locationSource.activate(new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null && (myLocationType == LOCATION_TYPE_MAP_ROTATE || !located)) {
                    cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
                    located = true;
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView label = new TextView(view.getContext());
        label.setText(marker.getTitle());
        if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(
                    new BitmapDrawable(view.getResources(), marker.getIcon().getBitmap()), null, null, null);
        }
        // In the AMap SDK this listener fires on a tap of the info window that a tapped marker
        // opens; here one tap on the label fires it.
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(label);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Moves the camera at once; there is no animation to run. */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.applyTarget(cameraTarget);
        cameraZoom = update.applyZoom(cameraZoom);
    }
}
