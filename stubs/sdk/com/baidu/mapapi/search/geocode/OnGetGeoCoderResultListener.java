/*
 * Stand-in for the Baidu Map SDK search module (com.baidu.mapapi.search.geocode), which is not
 * served from a public repository. Only the members the app implements.
 */
package com.baidu.mapapi.search.geocode;

/**
 * 地理编码 / 反地理编码结果回调。
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
