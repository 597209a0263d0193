/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics); the served versions no longer have
 * online parameters. Only the members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计。
 */
public class MobclickAgent {
    private MobclickAgent() {
    }

    /** 在线参数：这里没有在线参数，总是返回 ""。 */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
