/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served from a
 * public repository. Only the members the app calls.
 */
package com.tencent.android.tpush;

/**
 * 透传消息。
 */
public class XGPushTextMessage {
    private final String content;
    private final String customContent;

    XGPushTextMessage(String content, String customContent) {
        this.content = content;
        this.customContent = customContent;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
