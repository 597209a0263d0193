/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served from a
 * public repository. Only the members the app calls.
 */
package com.tencent.android.tpush;

/**
 * 通知被点击（actionType 0）或被清除（actionType 2）。
 */
public class XGPushClickedResult {
    private final long actionType;

    XGPushClickedResult(long actionType) {
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }
}
