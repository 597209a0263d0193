/*
 * Holds app-wide constants: debug switches, HTTP timeouts in seconds, storage directories built on
 * external storage, image and location settings, and the app version code, which stays 1 until
 * init reads the real value from the device.
 */
package com.calraria.yndj.common;

import android.content.Context;
import android.os.Environment;

import com.calraria.yndj.utils.DeviceUtility;

import java.io.File;

/**
 * app的一些通用参数
 * 
 */
public class CommonParams {
    private CommonParams() {
    }

    public static final boolean DEBUG = true;

    /**
     * Always the opposite of DEBUG, so it is false while DEBUG is true.
     */
    public static final boolean DEBUG_SERVER_API = !DEBUG;

    public static final int HTTP_TIMEOUT_SECONDS = 30;

    public static final int HTTP_STREAM_WRITE_TIMEOUT_SECONDS = 60;

    public static final String DIR_SDCARD = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final String DIR_APP_DATA = CommonParams.DIR_SDCARD
            + File.separator + "yueniu";

    /** 默认的缓存目录 */
    public static final String DIR_IMAGES_CACHE = CommonParams.DIR_APP_DATA
            + File.separator + "cache";

    /** 百度地图获取的坐标坐标类型 */
    public static final String BAIDU_LOCATION_COOR_TYPE = "bd09ll";

    /** 默认的jpeg图片压缩质量 */
    public static final int DEFAULT_IMAGE_COMPRESS_QULITY = 50;

    public static final long MIN_LOADING_UI_SHOW_TIME = 600;

    private static int APP_VERSION_CODE = 1;

    public static int getVersionCode() {
        return APP_VERSION_CODE;
    }

    /**
     * 初始化，读取应用版本号
     * 
     * @param ctx
     */
    public static void init(Context ctx) {
        // Call once at startup before getVersionCode is read; until then callers get the default
        // 1.
        APP_VERSION_CODE = DeviceUtility.getAppVersionCode(ctx);
    }

}
