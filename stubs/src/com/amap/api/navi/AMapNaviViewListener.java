// Stand-in for the AMap navigation SDK's AMapNaviViewListener: the callbacks of the navigation
// view that the app implements. The stand-in AMapNaviView calls onNaviViewLoaded after onCreate
// and onNaviCancel from its cancel button; the rest are never called.
package com.amap.api.navi;

public interface AMapNaviViewListener {

    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);

    void onNaviViewLoaded();
}
