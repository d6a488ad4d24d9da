package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK's GeoCodeResult (address to position). The stand-in GeoCoder
 * never produces one; the type exists for the listener's signature.
 */
public class GeoCodeResult {
}
