/*
 * Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app), which is not served from a
 * public repository. Only the members the app calls.
 *
 * Billing stand-in: no money moves. pay() answers like a payment the user cancelled
 * (resultStatus 6001) unless a test has called setNextResultStatus, which sets the answer of the
 * next pay() only. Nothing in the app calls the setter.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付。
 */
public class PayTask {

    private static final String DEFAULT_RESULT_STATUS = "6001";

    private static String nextResultStatus;

    /**
     * Kept but never used here; the real PayTask uses it to open Alipay's payment screens, and
     * pay() here returns at once instead of blocking.
     */
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the resultStatus of the next pay() (e.g. "9000"). */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String s = nextResultStatus != null ? nextResultStatus : DEFAULT_RESULT_STATUS;
        nextResultStatus = null;
        return s;
    }

    /**
     * Blocks like the real call (run it off the main thread) and returns
     * resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo) {
        String status = takeResultStatus();
        String memo;
        String result = "";
        if ("9000".equals(status)) {
            memo = "";
            result = orderInfo + "&success=\"true\"";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("4000".equals(status)) {
            memo = "订单支付失败";
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else if ("6002".equals(status)) {
            memo = "网络连接出错";
        } else {
            memo = "";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
