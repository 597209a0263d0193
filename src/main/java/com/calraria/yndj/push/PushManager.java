package com.calraria.yndj.push;

import android.content.Context;

import com.calraria.yndj.profile.AppProfile;
import com.tencent.android.tpush.XGPushManager;

/**
 * 信鸽推送的注册与反注册。注册时绑定的账号是登录用户的 id，注册结果由 XGMessageReceiver 收到后
 * 连同 token 上报服务器（API.updatePushClientId）。
 */
public class PushManager {

	private static PushManager sInstance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/**
	 * 登录后开启推送：以用户 id 为账号注册。
	 */
	public void startPush(Context ctx) {
		String account = String.valueOf(AppProfile.getInstance(ctx).getUserID());
		XGPushManager.registerPush(ctx, account);
	}

	/**
	 * 退出登录时停止推送。
	 */
	public void stopPush(Context ctx) {
		XGPushManager.unregisterPush(ctx);
	}
}
