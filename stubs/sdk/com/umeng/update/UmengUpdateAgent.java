/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which is not served from a public
 * repository. Only the members the app calls. The update check never finds a newer version, so
 * no dialog is ever shown and the dialog listener is never called.
 */
package com.umeng.update;

import android.content.Context;

/**
 * 友盟自动更新。
 */
public class UmengUpdateAgent {
    /**
     * Stored but never read here; Umeng's update check uses it to skip checking off Wi-Fi.
     */
    private static boolean updateOnlyWifi = true;
    private static UmengDialogButtonListener dialogListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** 检查更新：没有新版本，什么也不显示。 */
    public static void update(Context context) {
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }
}
