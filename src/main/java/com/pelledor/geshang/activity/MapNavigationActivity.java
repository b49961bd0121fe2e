/*
 * Runs a turn-by-turn driving navigation screen on the AMap navigation engine. Callers launch it
 * through one of two static starters, either with destination coordinates or with origin and
 * destination addresses and cities. readIntent stores these values and adds the activity as the
 * engine listener; the engine's onInitNaviSuccess callback then picks a route strategy from stored
 * preferences, fills the shared startPoints and endPoints lists and calls calculateRoute. A
 * successful plan starts GPS navigation, while init, planning or lookup failures close the screen.
 * Spoken prompts go through speakText to one of two speech engines chosen by
 * AppConfig.xfNoEnoughDay, and EventBus events cancel, reconfigure or restart the route while it
 * runs.
 */
package com.pelledor.geshang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model2.NaviCancelEvent;
import com.pelledor.geshang.model2.NaviRestartEvent;
import com.pelledor.geshang.model2.NaviSettingEvent;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.LocationHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.storage.PreferenceStore;
import com.pelledor.geshang.view.customView.NaviSettingPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most engine listener callbacks are empty; the ones that act are the init and route results, the
 * String prompt callback, and the EventBus subscribers further down.
 */
public class MapNavigationActivity extends BaseActivity implements AMapNaviListener {

    /**
     * Route start and end points, filled by the location and address callbacks in
     * onInitNaviSuccess and reused when a settings change re-plans; they are cleared only in
     * onNaviRestartEvent.
     */
    final ArrayList<NaviLatLng> startPoints = new ArrayList<>(1);
    final ArrayList<NaviLatLng> endPoints = new ArrayList<>(1);

    /**
     * Engine singleton taken from AMapNavi.getInstance in readIntent; the same instance is reused
     * across restarts and released in onDestroy.
     */
    private AMapNavi naviManager;
    private AMapNaviView naviView;

    /**
     * Destination coordinates, set only when the intent carried toLatitude; when non-null they
     * take priority over the address fields in onInitNaviSuccess, and a restart sets them back to
     * null.
     */
    private NaviLatLng toLatLng;
    private String toAddress, fromAddress, toCity, fromCity;
    /**
     * Engine strategy code produced by strategyConvert from the five route flags; it keeps the int
     * default 0 until onInitNaviSuccess sets it, and each calculateRoute call passes it.
     */
    private int routeStrategy;
    /**
     * naviStarted is set once a route plan succeeds; voiceEnabled gates engine prompts and turns
     * false when the stored or chosen broadcast mode is 0.
     */
    private boolean naviStarted, voiceEnabled = true;

    /**
     * A new popup is built on each settings button click.
     */
    private NaviSettingPopup settingsPopup;

    private ImageView settingsButton;

    /**
     * Coordinate launch: the activity uses these values directly as the end point and takes the
     * start from a fresh location fix. FLAG_ACTIVITY_NEW_TASK allows a context that is not an
     * activity to start it.
     */
    public static void startNavigationToCoordinates(Context context, String destination, double latitude, double longitude) {
        Intent intent = new Intent(context, MapNavigationActivity.class);
        intent.putExtra("to", destination);
        intent.putExtra("toLatitude", latitude);
        intent.putExtra("toLongitude", longitude);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Address launch: onInitNaviSuccess geocodes origin and destination within their cities, and a
     * null or empty origin makes the start come from the last stored AppConfig position instead.
     */
    public static void startNavigationByAddress(Context context, String origin, String originCity, String destination,
                                         String destinationCity) {
        Intent intent = new Intent(context, MapNavigationActivity.class);
        intent.putExtra("from", origin);
        intent.putExtra("from_city", originCity);
        intent.putExtra("to", destination);
        intent.putExtra("to_city", destinationCity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Plans a driving route with the current strategy and no waypoints. With an empty start list
     * the end-only overload lets the engine use its own location, and an error is logged;
     * otherwise the given start list is used. Example: a failed location fix leaves startPoints
     * empty, so the end-only call is made.
     */
    private void calculateRoute(List<NaviLatLng> start, List<NaviLatLng> end) {
        if (start.isEmpty()) {
            if (naviManager != null) {
                naviManager.calculateDriveRoute(end, null, routeStrategy);
            }
            AppLog.logError("导航定位失败，使用导航自带的定位");
        } else {
            if (naviManager != null) {
                naviManager.calculateDriveRoute(start, end, null, routeStrategy);
            }
        }
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo,
                                         AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfo) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    /**
     * Planning failure queues an apology reply in MessageCache and closes the screen, which runs
     * the teardown in onDestroy.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
        MessageCache.addMessage(new Reply(1, "很抱歉，导航路径规划失败了"));
        AppLog.logError("Navi route calculation failed!!!");
        finish();
    }

    /**
     * Navigation starts as soon as a plan succeeds, in real GPS mode rather than emulation.
     */
    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        if (naviManager != null) {
            naviManager.startNavi(AMapNavi.GPSNaviMode);
        }
        naviStarted = true;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Order matters: readIntent obtains the engine and adds the listener, initViews finds
     * naviView, and naviView.onCreate needs that view; route planning then starts from the
     * engine's onInitNaviSuccess callback.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map_navigation);
        readIntent();
        initViews();
        naviView.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any prompt still playing is silenced on whichever speech engine is active before the
        // engine and view are torn down.
        if (AppConfig.xfNoEnoughDay) {
            TtsPlayer.getInstance().stop();
        } else {
            SpeechSynthesizerManager.getInstance().stopSpeaking();
        }

        naviManager.stopNavi();
        naviManager.destroy();

        naviView.onDestroy();

        // The navigation and speaking flags are reset before announcing exit. speakText clears
        // isSpeaking again only when playback completes.
        AppConfig.isNavigating = false;
        AppConfig.isSpeaking = false;

        // The exit announcement goes through the same path as navigation prompts, so it can pause
        // music playback.
        speakText("退出导航");

        // 取消绑定
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int type, String text) {

    }

    /**
     * Each new prompt cuts off one still playing so the latest instruction is heard. When voice is
     * off the text is nulled, so the stop still happens but nothing new is spoken.
     */
    @Override
    public void onGetNavigationText(String text) {

        if(!voiceEnabled){
            text = null;
        }

        if (AppConfig.xfNoEnoughDay) {
            if (TtsPlayer.getInstance().isPlaying()) {
                TtsPlayer.getInstance().stop();
            }
        } else {
            if (SpeechSynthesizerManager.getInstance().isSpeaking()) {
                SpeechSynthesizerManager.getInstance().stopSpeaking();
            }
        }

        if(text != null) {
            speakText(text);
        }
    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    /**
     * Init failure queues an apology reply and closes the screen, as route failure does.
     */
    @Override
    public void onInitNaviFailure() {
        MessageCache.addMessage(new Reply(1, "很抱歉，导航初始化失败了"));
        AppLog.logError("Navi init failed!!!");
        finish();
    }

    /**
     * Picks the route strategy, then resolves points by one of three paths: destination
     * coordinates with a live location fix, origin and destination addresses geocoded in turn, or
     * a destination address with the last stored position as start. Each path ends in
     * calculateRoute or finish(). onNaviRestartEvent also calls this method, with both lists
     * emptied.
     */
    @Override
    public void onInitNaviSuccess() {
        try {
            if (naviManager != null){

                // isCreate marks that settings were stored once; the first run stores defaults
                // (avoid congestion only, broadcast mode 2) so later runs read back the same
                // values.
                if(PreferenceStore.getBoolean("isCreate", false)){

                    // The five flags go to strategyConvert in the same order onNaviSettingEvent
                    // passes them, read from the keys saveNaviSettings writes.
                    routeStrategy = naviManager.strategyConvert(
                            PreferenceStore.getBoolean("Congestion", true),
                            PreferenceStore.getBoolean("Avoidhightspeed", false),
                            PreferenceStore.getBoolean("Cost", false),
                            PreferenceStore.getBoolean("Hightspeed", false),
                            PreferenceStore.getBoolean("Multiple", false));

                    // Mode 0 means silent: the engine's broadcast mode is left as it is and
                    // prompts are dropped in onGetNavigationText; any other value goes to
                    // setBroadcastMode.
                    if(PreferenceStore.getInt("Mode", 2) == 0){
                        voiceEnabled = false;
                    }else {
                        naviManager.setBroadcastMode(PreferenceStore.getInt("Mode", 2));
                    }

                }else {
                    routeStrategy = naviManager.strategyConvert(true, false, false, false, false);

                    saveNaviSettings(true, false, false, false, false, 2);

                    PreferenceStore.putBoolean("isCreate", true);
                }

            }
        } catch (Exception e) {
            // An exception while reading preferences or converting the strategy is only printed;
            // point resolution below still runs with routeStrategy unchanged.
            e.printStackTrace();
        }

        if (toLatLng != null) {
            // Start from the current location fix
            LocationHelper.locate(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A null fix or nonzero error code leaves startPoints empty, so calculateRoute
                    // falls back to the engine's own location; the end point is added either way.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        startPoints.add(new NaviLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    }
                    endPoints.add(toLatLng);
                    calculateRoute(startPoints, endPoints);
                }
            });
            // Returning here keeps the address lookup below from running for a coordinate launch.
            return;
        }

        // Resolve start and destination by address
        String addressToQuery; String cityToQuery;
        LocationHelper.GeoCoordinateCallback callback = null;
        // With an origin address the start is geocoded first, and only its success starts the
        // destination lookup, so the callbacks nest; a failure at either step posts a NoticeEvent,
        // logs and closes the screen.
        if (fromAddress != null && !fromAddress.equals("")) {
            addressToQuery = fromAddress;
            cityToQuery = fromCity;
            callback = new LocationHelper.GeoCoordinateCallback() {
                @Override
                public void onLocated(double latitude, double longitude) {
                    startPoints.add(new NaviLatLng(latitude, longitude));
                    LocationHelper.searchPoiLocation(toAddress, toCity, new LocationHelper.GeoCoordinateCallback() {
                        @Override
                        public void onLocated(double latitude, double longitude) {
                            endPoints.add(new NaviLatLng(latitude, longitude));
                            calculateRoute(startPoints, endPoints);
                        }

                        @Override
                        public void onError(int errorCode) {
                            EventBus.getDefault().post(NoticeEvent.obtain("因对终点\"" + toAddress + "\"定位失败，退出导航"));
                            AppLog.logError("因对终点\"%s\"定位失败，退出导航", toAddress);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    EventBus.getDefault().post(NoticeEvent.obtain("因对起点\"" + fromAddress + "\"定位失败，退出导航"));
                    AppLog.logError("因对起点\"%s\"定位失败，退出导航", fromAddress);
                    finish();
                }
            };
        } else {
            // Without an origin, the last stored position becomes the start unless either
            // coordinate is exactly 0, in which case startPoints stays empty and the engine
            // locates itself.
            if (AppConfig.latitude != 0 && AppConfig.longitude != 0) {
                startPoints.add(new NaviLatLng(AppConfig.latitude, AppConfig.longitude));
            }
            addressToQuery = toAddress;
            cityToQuery = toCity;
            callback = new LocationHelper.GeoCoordinateCallback() {
                @Override
                public void onLocated(double latitude, double longitude) {
                    endPoints.add(new NaviLatLng(latitude, longitude));
                    calculateRoute(startPoints, endPoints);
                }

                @Override
                public void onError(int errorCode) {
                    // A failed destination lookup here logs and closes the screen without posting
                    // a NoticeEvent.
                    AppLog.logError("因对终点\"%s\"定位失败，退出导航", toAddress);
                    finish();
                }
            };
        }

        // One lookup call serves both branches; the callback chosen above decides whether a second
        // lookup follows.
        LocationHelper.searchPoiLocation(addressToQuery, cityToQuery, callback);
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The navigation view needs the host lifecycle forwarded, and guidance is paused with the
        // screen and resumed in onResume.
        naviView.onPause();
        if (naviManager != null) {
            naviManager.pauseNavi();
        }
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
        if (naviManager != null) {
            naviManager.resumeNavi();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        naviView.onSaveInstanceState(bundle);
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * Persists the five route flags and broadcast mode under the keys onInitNaviSuccess reads
     * back, so the next launch plans with the same strategy and mode.
     */
    public void saveNaviSettings(boolean myCongestion, boolean myAvoidhightspeed, boolean myCost, boolean myHightspeed, boolean myMultiple, int myMode) {
        PreferenceStore.putBoolean("Congestion", myCongestion);
        PreferenceStore.putBoolean("Avoidhightspeed", myAvoidhightspeed);
        PreferenceStore.putBoolean("Cost", myCost);
        PreferenceStore.putBoolean("Hightspeed", myHightspeed);
        PreferenceStore.putBoolean("Multiple", myMultiple);
        PreferenceStore.putInt("Mode", myMode);
    }

    /**
     * Music that is running and not suspended is paused before speaking. isSpeaking is cleared in
     * each engine's completion callback; this method does not set it.
     */
    public void speakText(String text) {
        if (AppConfig.isRunning && !PlaybackController.suspended) {
            PlaybackController.pause();
        }

        // xfNoEnoughDay selects TtsPlayer, otherwise SpeechSynthesizerManager, the same switch
        // used when stopping speech.
        if (AppConfig.xfNoEnoughDay) {
            TtsPlayer.getInstance().speak(text, new TtsPlayer.Callback() {
                @Override
                public void onDone() {
                    AppConfig.isSpeaking = false;
                }
            });
        }else{
            SpeechSynthesizerManager.getInstance().speak(text, new SpeechSynthesizerManager.SpeakCompletionCallback() {
                @Override
                public void onFinished() {
                    AppConfig.isSpeaking = false;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviCancelEvent(NaviCancelEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviSettingEvent(NaviSettingEvent event) {

        // Without a changed route preference the event carries a broadcast-mode change; with one it
        // carries a route-strategy change. Re-picking the stored mode is a no-op with no announcement.
        if (!event.getSettingChanged()) {

            // Example: with mode 2 stored, an event carrying 2 returns with no announcement, while
            // one carrying 0 turns voice off, stores 0 and speaks a confirmation. The -1 default
            // means any mode is applied when none was stored.
            if(PreferenceStore.getInt("Mode", -1) == event.getBroadcastMode()){
                return;
            }else {
                // Mode 0 mutes prompts only through voiceEnabled and leaves the engine's broadcast
                // mode unchanged; any other mode turns voice back on and is passed to the engine.
                if(event.getBroadcastMode() == 0){
                    voiceEnabled = false;
                }else {
                    voiceEnabled = true;
                    naviManager.setBroadcastMode(event.getBroadcastMode());
                }
                PreferenceStore.putInt("Mode", event.getBroadcastMode());

                // The confirmation calls speakText directly rather than going through
                // onGetNavigationText, so it is heard even after switching to mode 0.
                speakText("设置成功,已切换到" + event.getBroadcastText() + "模式");
                return;
            }

        }else {

            if(event.getSettingChanged()) {

                speakText("设置成功,路线已重新规划");

                // The new strategy replaces the old one before re-planning, and a successful plan
                // starts navigation again through onCalculateRouteSuccess.
                routeStrategy = naviManager.strategyConvert(event.getAvoidCongestion(),
                        event.getAvoidHighspeed(),
                        event.getAvoidCharges(),
                        event.getHighspeedPriority(),
                        event.getMultipleRoute());

                // Re-planning reuses the current point lists; an empty start list falls back to
                // the engine's own location, as in the first plan.
                calculateRoute(startPoints, endPoints);

                // The broadcast mode is saved along with the strategy flags, so the mode in a
                // route change overwrites the stored broadcast mode.
                saveNaviSettings(event.getAvoidCongestion(),
                        event.getAvoidHighspeed(),
                        event.getAvoidCharges(),
                        event.getHighspeedPriority(),
                        event.getMultipleRoute(),
                        event.getBroadcastMode());
            }
        }
    }

    /**
     * The listener is removed and re-added on the singleton so callbacks keep reaching this
     * activity, then the address lookup is rerun with the new addresses, which replace any
     * destination coordinates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviRestartEvent(NaviRestartEvent event) {

        this.fromAddress = event.getFrom();
        this.fromCity = event.getFromCity();
        this.toAddress = event.getTo();
        this.toCity = event.getToCity();
        // Clearing the coordinates forces the address branch of onInitNaviSuccess.
        this.toLatLng = null;

        // Both lists are emptied so the new plan does not append to the old points.
        startPoints.clear();
        endPoints.clear();

        naviManager.stopNavi();
        naviManager.removeAMapNaviListener(this);
        naviManager.addAMapNaviListener(this);

        // Running init again rereads the stored strategy and mode, then geocodes the new
        // addresses.
        onInitNaviSuccess();
    }

    @Override
    public Resources getResources() {
        // Resources come from the base context rather than through the activity's own lookup.
        return getBaseContext().getResources();
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        fromAddress = intent.getStringExtra("from");
        fromCity = intent.getStringExtra("from_city");
        toAddress = intent.getStringExtra("to");
        toCity = intent.getStringExtra("to_city");
        // A toLatitude default of -1 tells a coordinate launch from an address launch; toLongitude
        // is read only when latitude is present.
        if (intent.getDoubleExtra("toLatitude", -1) != -1) {
            toLatLng = new NaviLatLng(intent.getDoubleExtra("toLatitude", 0),
                    intent.getDoubleExtra("toLongitude", 0));
        }

        // The engine is built from the application context, and this activity is added as its
        // listener so init, route and prompt callbacks reach it.
        naviManager = AMapNavi.getInstance(AppConfig.appContext);
        if (naviManager != null) {
            naviManager.addAMapNaviListener(this);
        }

        // The navigating flag is set here and cleared in onDestroy.
        AppConfig.isNavigating = true;
    }

    @Override
    protected void initViews() {
        naviView = (AMapNaviView) findViewById(R.id.nav_view);
        AMapNaviViewOptions options = naviView.getViewOptions();
        options.setLayoutVisible(true);
        options.setSettingMenuEnabled(true);
        naviView.setViewOptions(options);
        // Of the view's callbacks only the built-in cancel action acts, closing the screen;
        // onNaviBackClick returns false.
        naviView.setAMapNaviViewListener(new AMapNaviViewListener() {
            @Override
            public void onNaviSetting() {
            }


            @Override
            public void onNaviCancel() {
                finish();
            }

            @Override
            public boolean onNaviBackClick() {
                return false;
            }

            @Override
            public void onNaviMapMode(int i) {
            }

            @Override
            public void onNaviTurnClick() {
                //转弯view的点击回调
            }

            @Override
            public void onNextRoadClick() {
                //下一个道路View点击回调
            }

            @Override
            public void onScanViewButtonClick() {
                //全览按钮点击回调
            }

            @Override
            public void onLockMap(boolean b) {
            }

            @Override
            public void onNaviViewLoaded() {
            }
        });

        settingsButton = (ImageView) findViewById(R.id.navi_settings);
        settingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is shown at the bottom centre of the window that holds the
                        // settings button.
                        settingsPopup = new NaviSettingPopup();
                        settingsPopup.showAtLocation(findViewById(R.id.navi_settings),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                });
    }
}
