/*
 * Handles callbacks from the push SDK. Pass-through messages and shown notifications both set the
 * user's new-message flag in UserProfile, and a pass-through message also keeps the CPU awake for
 * up to a minute through a shared wake lock. A successful registration sends the account, the
 * device token and the stored user id to the server through HttpEngine. The tag, unregistration
 * and click callbacks only log their outcome.
 */
package com.calraria.yndj.push;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.calraria.yndj.act.MessageActivity;
import com.calraria.yndj.api.API;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.profile.UserProfile;

/**
 * 信鸽推送接收器
 * 
 */
public class XGMessageReceiver extends XGPushBaseReceiver {
	public final static String TAG = "TPushReceiver";

	private final static boolean DEBUG = true;

	/**
	 * Lock object guarding mWakeLock, so that two callbacks running at once cannot both create and
	 * acquire a new wake lock.
	 */
	private final Object wakelock_sync = new Object();

	/**
	 * Latest wake lock; it is replaced only when it is null or no longer held.
	 */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * 收到透传消息
	 */

	@Override
	public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
		if (context == null || xgPushTextMessage == null) {
			Log.d(TAG, "onTextMessage,but context or message was null");
			return;
		}
		// 取得xgpush应用自定义的内容
		checkAcquireWakeLock(context, 1 * 60 * 1000);
		xgPushTextMessage.getContent();
		// The custom content is read only for the log line below; the lasting effect of this
		// handler is the new-message flag.
		String customContentString = xgPushTextMessage.getCustomContent();
		Log.d(TAG, "onMessage,message:" + xgPushTextMessage + ",customContentString:" + customContentString);
		UserProfile userProfile = UserProfile.getInstance(context);
		userProfile.setHaveNewMessage(true);
	}

	/**
	 * 收到带通知的消息（消息推送，显示通知）
	 */
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			Log.d(TAG, "onNotifactionShowedResult," + "but context or XGPushShowedResult was null");
			return;
		}
		UserProfile userProfile = UserProfile.getInstance(context);
		userProfile.setHaveNewMessage(true);
	}

	/* 点击了收到的带通知的消息（消息推送，显示通知）；actionType为动作类型，现在有2键：打开，通知被清除，值分别为0，2 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			Log.d(TAG, "onNotifactionClickedResult,but context or message was null");
			return;
		}
		// Action types other than 0 and 2 match neither branch and are not logged.
		if (message.getActionType() == 0L) {
			Log.d(TAG, "通知被打开 :" + message);
		} else if (message.getActionType() == 2L) {
			Log.d(TAG, "通知被清除 :" + message);
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			Log.d(TAG, "onSetTagResult,but context was null");
			return;
		}

		String message = null;
		if (errorCode == 0) {
			message = "\"" + tagName + "\"设置成功";
		} else {
			message = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(TAG, message);
	}

	/**
	 * Unlike onSetTagResult, context is not checked here because it is never used.
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		String message = null;
		if (errorCode == 0) {
			message = "\"" + tagName + "\"删除成功";
		} else {
			message = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(TAG, message);
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			Log.d(TAG, "onRegisterResult,but context or message was null");
			return;
		}
		if (errorCode == 0) {
			Log.d(TAG, "onRegisterResult success,token=" + message.getToken());
		} else {
			Log.d(TAG, "onRegisterResult failed,errorCode=" + errorCode + "," + message);
		}
		
		if (errorCode == 0) {
			String account = message.getAccount();
			String channelId = message.getToken();
			int guiderId = AppProfile.getInstance(context).getUserID(); 
			// Runs only on errorCode 0: the token from the result and the user id from AppProfile
			// are sent so the backend can link this device to the user; no callback is passed, so
			// the response is not handled here.
			RequestEntity req = API.updatePushClientId(guiderId, account, channelId);
			HttpEngine.getInstance().enqueue(req, null);
		}
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {

		if (context == null) {
			Log.d(TAG, "onUnregisterResult,but context was null");
			return;
		}

		String message = null;
		if (errorCode == 0) {
			message = "反注册成功";
		} else {
			message = "反注册失败" + errorCode;
		}
		Log.d(TAG, message);
	}

	/**
	 * Starts MessageActivity with msg as the "content" extra, which is left out when msg is null;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context
	 * rather than an Activity.
	 */
	@SuppressWarnings("static-access")
	private void showMessageActivity(Context context, String msg) {
		System.out.println("1111111111111111111111111" + msg);
		Log.d(TAG, "showMessage:" + msg);
		Intent intent = new Intent();
		if (msg != null) {
			intent.putExtra("content", msg);
		}

		intent.setClass(context.getApplicationContext(), MessageActivity.class);
		intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	/**
	 * If a held lock already exists this returns early, so the running timeout is not extended; an
	 * exception from isHeld is printed and a fresh lock is then created.
	 */
	private void checkAcquireWakeLock(Context context, long lockTimeInMillis) {
		synchronized (wakelock_sync) {
			try {
				if (mWakeLock != null && mWakeLock.isHeld()) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running while the screen may stay off, and
			// ON_AFTER_RELEASE also affects the screen timeout once the lock is released.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TTS");
			mWakeLock.setReferenceCounted(false);
			// Not being reference counted, one release frees the lock; the timeout also frees it,
			// e.g. after 60000 ms when called from onTextMessage.
			mWakeLock.acquire(lockTimeInMillis);
		}
	}
}
