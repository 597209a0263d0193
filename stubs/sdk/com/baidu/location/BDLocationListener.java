/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which is not served from a public
 * repository. Only the members the app calls.
 */
package com.baidu.location;

/**
 * 定位结果回调，在主线程调用。
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
