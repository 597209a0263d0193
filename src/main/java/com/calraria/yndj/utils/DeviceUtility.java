package com.calraria.yndj.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 设备与应用信息
 */
public class DeviceUtility {
    private DeviceUtility() {
    }

    /**
     * The app's versionCode; 1 (CommonParams' default) if the package cannot be found.
     */
    public static int getAppVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
