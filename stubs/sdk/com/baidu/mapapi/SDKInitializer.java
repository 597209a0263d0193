/*
 * Stand-in for the Baidu Map SDK (com.baidu.mapapi), which is not served from a public
 * repository. Only the members the app calls; there is no map engine to set up here.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * 地图SDK初始化。
 */
public class SDKInitializer {
    private SDKInitializer() {
    }

    /** Nothing to initialise in the stand-in. */
    public static void initialize(Context context) {
    }
}
