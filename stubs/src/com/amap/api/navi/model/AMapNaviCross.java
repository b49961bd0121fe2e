// Stand-in for the AMap navigation SDK's AMapNaviCross: the app only names it in AMapNaviListener
// signatures and reads nothing from it, so it carries nothing.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
