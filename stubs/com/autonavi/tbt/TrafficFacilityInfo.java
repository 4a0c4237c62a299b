// Stand-in for the AMap SDK: a road facility ahead (older form), as passed to AMapNaviListener.
// The stand-in navigator never sends one, and the app reads nothing from it.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
