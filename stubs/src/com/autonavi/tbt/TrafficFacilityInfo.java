// Stand-in for the AMap navigation SDK's TrafficFacilityInfo: the app only names it in an
// AMapNaviListener signature and reads nothing from it, so it carries nothing.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
