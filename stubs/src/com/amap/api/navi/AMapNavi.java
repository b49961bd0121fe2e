// Stand-in for the AMap navigation SDK's AMapNavi engine. There is no road data, GPS or guidance:
// a route is the straight line from its start point (if any) to its end point, and starting
// navigation announces that route's length once. Every listener callback is posted to the main
// thread, as the real engine reports asynchronously.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AMapNavi {

    /** Navigation type for real GPS navigation, passed to startNavi and reported to onStartNavi. */
    public static final int GPSNaviMode = 1;

    /** Error code of onCalculateRouteFailure when the route has no end point. */
    private static final int ERROR_NO_END_POINT = 1;

    private static AMapNavi instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    /** Listeners already told of init success; removing and re-adding one does not tell it again. */
    private final Set<AMapNaviListener> initialized = new HashSet<>();

    /** The planned route; routeEnd is null while there is none, routeStart null when it has no start. */
    private NaviLatLng routeStart, routeEnd;
    private int lastRouteId;
    private boolean navigating;

    private interface Callback {
        void call(AMapNaviListener listener);
    }

    private AMapNavi() {
    }

    /** The engine needs no context; one instance lives until destroy. */
    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener) && initialized.add(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Packs the five route preferences into one strategy value, one bit each in argument order. */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (avoidCongestion ? 1 : 0)
                | (avoidHighway ? 2 : 0)
                | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0)
                | (multipleRoute ? 16 : 0);
    }

    /** The stand-in speaks the same single text in every broadcast mode, so the mode is not kept. */
    public void setBroadcastMode(int mode) {
    }

    /** Plans from the engine's own position, which the stand-in does not know: the route has no start. */
    public void calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        calculateDriveRoute(null, to, wayPoints, strategy);
    }

    /**
     * Plans a straight line from the first start point (none if the list is null or empty) to the
     * first end point; way points and strategy do not change it. Without an end point it fails.
     */
    public void calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                    int strategy) {
        routeStart = from == null || from.isEmpty() ? null : from.get(0);
        routeEnd = to == null || to.isEmpty() ? null : to.get(0);
        if (routeEnd == null) {
            notifyListeners(new Callback() {
                @Override
                public void call(AMapNaviListener listener) {
                    listener.onCalculateRouteFailure(ERROR_NO_END_POINT);
                }
            });
            return;
        }
        // Always a single route id, whatever the strategy; the SDK can report several ids when
        // more than one route is planned.
        final int[] routeIds = {++lastRouteId};
        notifyListeners(new Callback() {
            @Override
            public void call(AMapNaviListener listener) {
                listener.onCalculateRouteSuccess(routeIds);
            }
        });
    }

    /**
     * Starts navigating the planned route (does nothing without one): reports onStartNavi with the
     * type and speaks the route text, unless stopNavi comes first.
     */
    public void startNavi(final int naviType) {
        if (routeEnd == null) {
            return;
        }
        navigating = true;
        final String text = routeText(routeStart, routeEnd);
        notifyListeners(new Callback() {
            @Override
            public void call(AMapNaviListener listener) {
                if (navigating) {
                    listener.onStartNavi(naviType);
                    listener.onGetNavigationText(text);
                }
            }
        });
    }

    public void stopNavi() {
        navigating = false;
    }

    /** Nothing moves along the route, so there is nothing to hold or resume. */
    public void pauseNavi() {
    }

    public void resumeNavi() {
    }

    /** Stops, forgets the route and all listeners, and lets getInstance build a new engine. */
    public void destroy() {
        stopNavi();
        listeners.clear();
        initialized.clear();
        routeStart = null;
        routeEnd = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** The route length as a straight line, in kilometres, or in metres below one kilometre. */
    private static String routeText(NaviLatLng start, NaviLatLng end) {
        if (start == null) {
            return "开始导航";
        }
        float[] meters = new float[1];
        Location.distanceBetween(start.getLatitude(), start.getLongitude(),
                end.getLatitude(), end.getLongitude(), meters);
        return meters[0] >= 1000
                ? "前方路线全长约" + Math.round(meters[0] / 1000) + "公里"
                : "前方路线全长约" + Math.round(meters[0]) + "米";
    }

    /** Calls every listener registered when the posted call runs. */
    private void notifyListeners(final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    callback.call(listener);
                }
            }
        });
    }
}
