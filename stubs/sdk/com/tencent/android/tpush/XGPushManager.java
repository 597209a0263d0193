/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served from a
 * public repository. Only the members the app calls.
 *
 * No push service and no network: registration always succeeds. The result goes to the app's
 * XGPushBaseReceiver subclass as a FEEDBACK broadcast to the app's own package, the way the push
 * service delivers it. The token is the SHA-1 hex of "<package>:<account>".
 * A notification click is an activity started with XGPushBaseReceiver.EXTRA_ACTION_TYPE in its
 * intent: onActivityStarted reports it once.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 信鸽推送入口。
 */
public class XGPushManager {
    private XGPushManager() {
    }

    /** 注册并绑定账号；结果经广播交给 onRegisterResult。 */
    public static void registerPush(Context context, String account) {
        // The error code is always 0 here; the XG SDK takes the token and error code from its push
        // server, so registration there can fail with a nonzero code.
        Intent intent = feedback(context, XGPushBaseReceiver.FEEDBACK_REGISTER);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token(context.getPackageName() + ":" + account));
        intent.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
        context.sendBroadcast(intent);
    }

    /** 反注册；结果经广播交给 onUnregisterResult。 */
    public static void unregisterPush(Context context) {
        context.sendBroadcast(feedback(context, XGPushBaseReceiver.FEEDBACK_UNREGISTER));
    }

    /**
     * The click that opened this activity, or null if it was not opened from a notification (or
     * the click was already reported).
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE)) {
            return null;
        }
        long actionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
        intent.removeExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE);
        return new XGPushClickedResult(actionType);
    }

    /** The real SDK reports usage statistics here; nothing to do in the stand-in. */
    public static void onActivityStoped(Activity activity) {
    }

    private static Intent feedback(Context context, int type) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, type);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        return intent;
    }

    private static String token(String seed) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
