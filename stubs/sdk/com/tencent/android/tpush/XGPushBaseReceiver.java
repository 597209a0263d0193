/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served from a
 * public repository. Only the members the app calls or overrides.
 *
 * The real push service talks to the app's receiver with broadcasts. The stand-in keeps that
 * path: XGPushManager (and a test) sends one of the two actions below to the app's own package,
 * and onReceive hands the intent to the matching callback.
 *
 *   ACTION_PUSH_MESSAGE                                  -> onTextMessage
 *       extras EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT
 *   ACTION_FEEDBACK, EXTRA_FEEDBACK_TYPE =
 *       FEEDBACK_REGISTER             -> onRegisterResult    (EXTRA_ERROR_CODE, EXTRA_TOKEN, EXTRA_ACCOUNT)
 *       FEEDBACK_UNREGISTER           -> onUnregisterResult  (EXTRA_ERROR_CODE)
 *       FEEDBACK_NOTIFACTION_SHOWED   -> onNotifactionShowedResult
 *       FEEDBACK_NOTIFACTION_CLICKED  -> onNotifactionClickedResult (EXTRA_ACTION_TYPE, long)
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 信鸽推送接收器基类。
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
    public static final int FEEDBACK_REGISTER = 1;
    public static final int FEEDBACK_UNREGISTER = 2;
    public static final int FEEDBACK_NOTIFACTION_SHOWED = 3;
    public static final int FEEDBACK_NOTIFACTION_CLICKED = 4;

    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_ACTION_TYPE = "action_type";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_MESSAGE.equals(action)) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
        } else if (ACTION_FEEDBACK.equals(action)) {
            int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
            switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
                case FEEDBACK_REGISTER:
                    onRegisterResult(context, errorCode, new XGPushRegisterResult(
                            intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_ACCOUNT)));
                    break;
                case FEEDBACK_UNREGISTER:
                    onUnregisterResult(context, errorCode);
                    break;
                case FEEDBACK_NOTIFACTION_SHOWED:
                    onNotifactionShowedResult(context, new XGPushShowedResult());
                    break;
                case FEEDBACK_NOTIFACTION_CLICKED:
                    onNotifactionClickedResult(context,
                            new XGPushClickedResult(intent.getLongExtra(EXTRA_ACTION_TYPE, 0L)));
                    break;
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    /**
     * Never called from this stub's onReceive, which has no tag feedback type; the XG SDK calls
     * it, and onDeleteTagResult, after XGPushManager.setTag or deleteTag.
     */
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
