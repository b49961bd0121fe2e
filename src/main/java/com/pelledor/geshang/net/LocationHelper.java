/*
 * Wraps AMap positioning and POI search behind static calls that report back through the three
 * callback interfaces at the end. Every location request builds its own AMapLocationClient in
 * once-location mode. A successful fix writes its city, latitude and longitude into AppConfig, a
 * failed one posts a NoticeEvent, and the client is destroyed inside its own callback. The search
 * methods build on this: locate gets a fix, an asynchronous PoiSearch is bounded around it, and
 * the result is either mapped to model items or reduced to an integer error code. searchFoodNearby
 * can instead geocode a hint place through searchPoiLocation and search around those coordinates.
 */
package com.pelledor.geshang.net;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.model.NearByItem;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位工具
 */
public class LocationHelper {
    /**
     * 请求地理位置权限并定位
     */
    public static void requestCoarseLocation() {
        // Uses coarse permission and battery-saving mode, and nobody is called back with the fix.
        // Its only effect is refreshing AppConfig on success or posting a notice on failure.
        PermissionHelper.requestPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // A new client is built on every grant. It is destroyed once its single fix or
                // failure has arrived.
                AMapLocationClient aMapLocationClient = new AMapLocationClient(AppConfig.appContext);
                AMapLocationListener listener = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // A fix counts as valid only when it is non-null and its error code is 0.
                        // Every other case takes the failure branch.
                        if (aMapLocation != null &&
                                aMapLocation.getErrorCode() == 0) {
                            // These shared AppConfig fields are overwritten on each valid fix.
                            // searchPoiLocation reads currentCity when it checks city suggestions.
                            AppConfig.currentCity = aMapLocation.getCity();
                            AppConfig.latitude = aMapLocation.getLatitude();
                            AppConfig.longitude = aMapLocation.getLongitude();
                        } else {
                            EventBus.getDefault().post(NoticeEvent.obtain("定位失败，请打开网络"));
                            // A null location gets the user notice but no log entry, because there
                            // is no error code or info to read.
                            if (aMapLocation != null)
                                AppLog.logError("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                        aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                        }
                        // The listener captures the client, so it can stop and release it once its
                        // single callback has arrived.
                        aMapLocationClient.stopLocation();
                        aMapLocationClient.onDestroy();
                    }
                };

                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                // Once-location mode delivers one callback. This is why tearing the client down in
                // the listener is enough.
                option.setOnceLocation(true);
                aMapLocationClient.setLocationOption(option);
                aMapLocationClient.setLocationListener(listener);
                aMapLocationClient.startLocation();
            }

            @Override
            public void onDenied(int grantResult) {
                // On denial no location is attempted. The user only gets a notice explaining why
                // the permission is wanted.
                EventBus.getDefault().post(NoticeEvent.obtain("蓝牙智能耳机需要定位权限以更好地为您提供天气查询等地理相关的服务"));
            }
        });
    }

    /**
     * 定位
     */
    public static void locate(AMapLocationListener locationListener) {
        // The fine-location permission request is not awaited. The client below is created and
        // started right after this call returns.
        PermissionHelper.requestPermissionIfDenied(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AMapLocationClient aMapLocationClient = new AMapLocationClient(AppConfig.appContext);
        // Wraps the caller's listener. AppConfig is updated, or a failure notice is posted, before
        // the caller sees the result.
        AMapLocationListener listener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null &&
                        aMapLocation.getErrorCode() == 0) {
                    AppConfig.currentCity = aMapLocation.getCity();
                    AppConfig.latitude = aMapLocation.getLatitude();
                    AppConfig.longitude = aMapLocation.getLongitude();
                } else {
                    EventBus.getDefault().post(NoticeEvent.obtain("定位失败，请打开网络"));
                    if (aMapLocation != null)
                        AppLog.logError("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                }
                aMapLocationClient.stopLocation();
                aMapLocationClient.onDestroy();
                // The caller gets the same AMapLocation, which may be null or carry a non-zero
                // error code. Callers must therefore repeat the validity check, as every method
                // below does.
                locationListener.onLocationChanged(aMapLocation);
            }
        };

        AMapLocationClientOption option = new AMapLocationClientOption();
        // Unlike requestCoarseLocation, this path asks for high-accuracy mode. The enum constant's
        // spelling is the SDK's own.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        aMapLocationClient.setLocationOption(option);
        aMapLocationClient.setLocationListener(listener);
        aMapLocationClient.startLocation();
    }

    /**
     * poi搜索
     */
    public static void searchPoi(String keyword, String city,
                                 PoiResultCallback callback) {
        // An empty keyword fails fast with -1, before any location request or search.
        if (TextUtils2.isNullOrEmpty(keyword)) {
            callback.onError(-1);
            return;
        }
        PermissionHelper.requestPermissionIfDenied(android.Manifest.permission.ACCESS_FINE_LOCATION);
        locate(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null &&
                        aMapLocation.getErrorCode() == 0) {
                    // The empty type string leaves the category open. The query is limited to the
                    // given city, returns up to 10 results and is bounded to a 5000-metre radius
                    // around the fresh fix.
                    PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
                    query.setPageSize(10);
                    PoiSearch search = new PoiSearch(AppConfig.appContext, query);
                    search.setBound(new PoiSearch.SearchBound(
                            new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 5000));
                    search.setOnPoiSearchListener(new OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int rCode) {
                            // 1000 is the only result code treated as success. Any other code
                            // collapses to -2, so the caller never sees the AMap code.
                            if (rCode == 1000) {
                                ArrayList<PoiItem> poiItems = result.getPois();
                                if (poiItems.isEmpty()) {
                                    callback.onError(-2);
                                    return;
                                }
                                List<NearByItem> outs = new ArrayList<>();
                                for (PoiItem item : poiItems) {
                                    // Each POI maps to one NearByItem. The photo URL is the first
                                    // photo's or null, and distance is turned into a string.
                                    NearByItem nearByItem = new NearByItem(
                                            item.getTitle(),
                                            item.getPhotos().isEmpty() ? null : item.getPhotos().get(0).getUrl(),
                                            item.getSnippet(),
                                            item.getLatLonPoint().getLatitude(),
                                            item.getLatLonPoint().getLongitude(),
                                            String.valueOf(item.getDistance()), item.getDirection(), item.getTel());
                                    outs.add(nearByItem);
                                }
                                if (!outs.isEmpty()) {
                                    callback.onResult(outs);
                                } else {
                                    callback.onError(-2);
                                }
                            } else {
                                callback.onError(-2);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    search.searchPOIAsyn();
                } else {
                    // The fix failed. locate's wrapper has already posted the user notice, so this
                    // only reports -1.
                    callback.onError(-1);
                }
            }
        });
    }

    /**
     * 地理编码搜索
     */
    public static void searchPoiLocation(String keyword, String city, GeoCoordinateCallback callback) {
        // Resolves a place name to the coordinates of the first matching POI. Success goes to
        // onLocated, and every failure ends in a single onError call with either the AMap result
        // code or one of the sentinel codes below.
        PermissionHelper.requestPermissionIfDenied(android.Manifest.permission.ACCESS_FINE_LOCATION);
        locate(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null &&
                        location.getErrorCode() == 0) {
                    // Page size 1 at page 0 requests only the top match, which is the only one
                    // used.
                    PoiSearch.Query query = new PoiSearch.Query(keyword, null, city);
                    query.setPageSize(1);
                    query.setPageNum(0);
                    PoiSearch search = new PoiSearch(AppConfig.appContext, query);
                    // 这些设施类关键词只在当前位置附近搜索
                    if (keyword.equals("加油站") || keyword.equals("医院") || keyword.equals("学校")
                            || keyword.equals("网吧") || keyword.equals("酒店") || keyword.equals("宾馆")
                            || keyword.equals("商场") || keyword.equals("停车场")) {
                        search.setBound(new PoiSearch.SearchBound(
                                new LatLonPoint(location.getLatitude(), location.getLongitude()), 10000));
                    }
                    search.setOnPoiSearchListener(new OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int rCode) {
                            // Unlike searchPoi, this path checks result for null. A null result
                            // with code 1000 goes to the failure branch.
                            if (rCode == 1000 && result != null) {
                                List<PoiItem> poiItems = result.getPois();
                                if (!poiItems.isEmpty()) {
                                    callback.onLocated(poiItems.get(0).getLatLonPoint().getLatitude(),
                                            poiItems.get(0).getLatLonPoint().getLongitude());
                                } else {
                                    // When there are no POIs, suggestion cities decide the code.
                                    // If one matches AppConfig.currentCity (from an earlier fix),
                                    // the code is 123456. Otherwise the first suggestion is stored
                                    // in AppConfig.suggestedCity and the code is 123123. With no
                                    // suggestions the code is 123321.
                                    List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
                                    if (suggestionCities != null && suggestionCities.size() >= 1) {
                                        // 有城市建议信息
                                        for (SuggestionCity suggestionCity : suggestionCities) {
                                            if (suggestionCity.getCityName().equals(AppConfig.currentCity)) {
                                                callback.onError(123456);
                                                return;
                                            }
                                        }
                                        AppConfig.suggestedCity = suggestionCities.get(0).getCityName();
                                        callback.onError(123123);
                                    } else {
                                        callback.onError(123321);
                                    }
                                }
                            } else {
                                // The failure is spoken through TtsPlayer when
                                // AppConfig.xfNoEnoughDay is set, and through
                                // SpeechSynthesizerManager otherwise.
                                if (AppConfig.xfNoEnoughDay) {
                                    TtsPlayer.getInstance().speakAndNotify("对地点" + keyword + "定位失败", false);
                                } else {
                                    SpeechSynthesizerManager.getInstance().speakOrFallback("对地点" + keyword + "定位失败", false);
                                }
                                AppLog.logError("Poi搜索失败(%s %s)，errorCode: %s", keyword, city, rCode);
                                callback.onError(rCode);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem item, int rCode) {

                        }
                    });
                    search.searchPOIAsyn();
                } else {
                    // Without a valid fix, the same one-result query runs city-wide without any
                    // bound, so a place can still be geocoded.
                    PoiSearch.Query query = new PoiSearch.Query(keyword, null, city);
                    query.setPageSize(1);
                    query.setPageNum(0);
                    PoiSearch search = new PoiSearch(AppConfig.appContext, query);
                    search.setOnPoiSearchListener(new OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int rCode) {
                            // In this branch an empty POI list falls through to the failure path.
                            // onError can then receive 1000 even though the search itself
                            // succeeded.
                            if (rCode == 1000 && result != null) {
                                ArrayList<PoiItem> pois = result.getPois();
                                if (!pois.isEmpty()) {
                                    callback.onLocated(pois.get(0).getLatLonPoint().getLatitude(),
                                            pois.get(0).getLatLonPoint().getLongitude());
                                    return;
                                }
                            }
                            if (AppConfig.xfNoEnoughDay) {
                                TtsPlayer.getInstance().speakAndNotify("对地点" + keyword + "定位失败", false);
                            } else {
                                SpeechSynthesizerManager.getInstance().speakOrFallback("对地点" + keyword + "定位失败", false);
                            }
                            AppLog.logError("Poi搜索失败(%s %s)，errorCode: %s", keyword, city, rCode);
                            callback.onError(rCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem item, int rCode) {

                        }
                    });
                    search.searchPOIAsyn();
                    // The notice and the log are issued right after the search is launched, so
                    // they do not depend on its outcome.
                    EventBus.getDefault().post(NoticeEvent.obtain("定位失败，请打开网络"));
                    if (location != null)
                        AppLog.logError("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                location.getErrorCode(), location.getErrorInfo());
                }
            }
        });
    }

    /**
     * With no hint place, this searches restaurants within 10 km of a fresh fix. With a hint, it
     * first geocodes the hint through searchPoiLocation and searches within 10 km of the returned
     * coordinates.
     */
    public static void searchFoodNearby(String keyword, String hintLocation,
                                        String city, NearbyResultCallback callback) {
        if (TextUtils2.isNullOrEmpty(hintLocation)) {
            PermissionHelper.requestPermissionIfDenied(android.Manifest.permission.ACCESS_FINE_LOCATION);
            locate(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (location != null &&
                            location.getErrorCode() == 0) {
                        // The query is limited to the "餐饮服务" category. The city comes from the
                        // fix's city code, so the city argument is not used in this branch.
                        PoiSearch.Query query = new PoiSearch.Query(keyword, "餐饮服务", location.getCityCode());
                        query.setPageSize(10);
                        PoiSearch search = new PoiSearch(AppConfig.appContext, query);
                        search.setBound(new PoiSearch.SearchBound(
                                new LatLonPoint(location.getLatitude(), location.getLongitude()), 10000));
                        search.setOnPoiSearchListener(new OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult result, int rCode) {
                                // Error codes in this branch: -2 for a non-1000 code or no POIs,
                                // and -1 (at the else below) for a failed fix.
                                if (rCode == 1000) {
                                    ArrayList<PoiItem> poiItems = result.getPois();
                                    if (poiItems.isEmpty()) {
                                        callback.onError(-2);
                                        return;
                                    }
                                    List<RestaurantItem> outs = new ArrayList<>();
                                    for (PoiItem item : poiItems) {
                                        // Uses the same field mapping as searchPoi, but builds
                                        // RestaurantItem objects.
                                        RestaurantItem restaurantItem = new RestaurantItem(
                                                item.getTitle(),
                                                item.getPhotos().isEmpty() ? null : item.getPhotos().get(0).getUrl(),
                                                item.getSnippet(),
                                                item.getLatLonPoint().getLatitude(),
                                                item.getLatLonPoint().getLongitude(),
                                                String.valueOf(item.getDistance()), item.getDirection(), item.getTel());
                                        outs.add(restaurantItem);
                                    }
                                    if (!outs.isEmpty()) {
                                        callback.onResult(outs);
                                    } else {
                                        callback.onError(-2);
                                    }
                                } else {
                                    callback.onError(-2);
                                }
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int i) {

                            }
                        });
                        search.searchPOIAsyn();
                    } else {
                        callback.onError(-1);
                    }
                }
            });
        } else {
            // Here the caller's city scopes both the geocoding and the later restaurant search.
            // hintLocation must not be null, because searchPoiLocation calls equals on it.
            LocationHelper.searchPoiLocation(hintLocation, city, new GeoCoordinateCallback() {
                @Override
                public void onLocated(double coordLatitude, double coordLongitude) {
                    PoiSearch.Query query = new PoiSearch.Query(keyword, "餐饮服务", city);
                    query.setPageSize(10);
                    PoiSearch search = new PoiSearch(AppConfig.appContext, query);
                    search.setBound(new PoiSearch.SearchBound(
                            new LatLonPoint(coordLatitude, coordLongitude), 10000));
                    search.setOnPoiSearchListener(new OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int rCode) {
                            if (rCode == 1000) {
                                ArrayList<PoiItem> poiItems = result.getPois();
                                if (poiItems.isEmpty()) {
                                    // No POIs around a hint place gives -3, where the other branch
                                    // gives -2. A non-1000 code still gives -2.
                                    callback.onError(-3);
                                    return;
                                }
                                List<RestaurantItem> outs = new ArrayList<>();
                                RestaurantItem restaurantItem;
                                for (PoiItem item : poiItems) {
                                    restaurantItem = new RestaurantItem(
                                            item.getTitle(),
                                            item.getPhotos().isEmpty() ? null : item.getPhotos().get(0).getUrl(),
                                            item.getSnippet(),
                                            item.getLatLonPoint().getLatitude(),
                                            item.getLatLonPoint().getLongitude(),
                                            String.valueOf(item.getDistance()), item.getDirection(), item.getTel());
                                    outs.add(restaurantItem);
                                }
                                if (!outs.isEmpty()) {
                                    callback.onResult(outs);
                                } else {
                                    callback.onError(-2);
                                }
                            } else {
                                callback.onError(-2);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    search.searchPOIAsyn();
                }

                @Override
                public void onError(int errorCode) {
                    // Every geocoding failure, including the sentinel codes and AMap result codes,
                    // is collapsed to -1. searchPoiLocation may already have spoken a failure
                    // message before this runs.
                    callback.onError(-1);
                }
            });
        }
    }

    /**
     * Receives restaurant results from searchFoodNearby. errCode is -1 when the location or
     * geocoding fails, -2 when the search fails or finds nothing, and -3 when nothing is found
     * around a hint place.
     */
    public interface NearbyResultCallback {
        void onResult(List<RestaurantItem> items);

        void onError(int errCode);
    }

    /**
     * Receives searchPoi results. errCode is -1 for an empty keyword or a failed fix, and -2 for a
     * failed or empty search.
     */
    public interface PoiResultCallback {
        void onResult(List<NearByItem> nearByItemList);

        void onError(int errCode);
    }

    /**
     * Receives the top POI's coordinates from searchPoiLocation. On failure it gets an AMap result
     * code, including 1000 when a city-wide fallback finds nothing, or one of the sentinel codes
     * 123456, 123123 and 123321.
     */
    public interface GeoCoordinateCallback {
        void onLocated(double coordLatitude, double coordLongitude);

        void onError(int errCode);
    }
}
