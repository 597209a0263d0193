/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served from a
 * public repository. The app only null-checks it, so it carries nothing.
 */
package com.tencent.android.tpush;

/**
 * 通知已展示。
 */
public class XGPushShowedResult {
    /**
     * The XG SDK's showed result holds the notification's title and content.
     */
    XGPushShowedResult() {
    }
}
