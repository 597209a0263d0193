/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search.geocode), which is not
 * served from a public repository. The app only receives it as a callback parameter and reads
 * nothing from it.
 */
package com.baidu.mapapi.search.geocode;

/**
 * Empty in this stub; Baidu's result carries the location found.
 */
public class GeoCodeResult {
}
