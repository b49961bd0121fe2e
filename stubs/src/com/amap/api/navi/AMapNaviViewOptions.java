// Stand-in for the AMap navigation SDK's AMapNaviViewOptions: the view settings the app sets.
// AMapNaviView shows its controls (the cancel button) only while the layout is visible.
package com.amap.api.navi;

public class AMapNaviViewOptions {

    boolean layoutVisible = true;

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    /** The stand-in view has no settings menu, so this changes nothing. */
    public void setSettingMenuEnabled(boolean enabled) {
    }
}
