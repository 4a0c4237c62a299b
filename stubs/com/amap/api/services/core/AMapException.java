// Stand-in for the AMap SDK: an error from an AMap search service.
package com.amap.api.services.core;

public class AMapException extends Exception {
}
