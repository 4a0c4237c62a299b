// Stand-in for the AMap SDK: a lane at a junction, as passed to AMapNaviListener. The stand-in navigator never
// sends one, and the app reads nothing from it.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
