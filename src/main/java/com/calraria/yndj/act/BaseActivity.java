/*
 * Base for every screen. It owns one DialogHelper per activity, lets it show dialogs only once the
 * window is attached, and tells it to close when the activity finishes or is destroyed.
 */
package com.calraria.yndj.act;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calraria.yndj.common.DialogHelper;

/**
 * 所有界面的基类: 持有本界面的 DialogHelper, 窗口挂上后才让它真正弹出进度框
 * (onCreate 里请求的进度框先排队, 窗口挂上时再显示), 界面结束时关闭它。
 */
public class BaseActivity extends FragmentActivity {

	private final DialogHelper mDialogHelper = new DialogHelper(this);

	public DialogHelper getDialogHelper() {
		return mDialogHelper;
	}

	/**
	 * 同 findViewById。
	 */
	public View findView(int id) {
		return findViewById(id);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 窗口已挂上, 可以显示对话框了; 之前排队的请求在这里补上
		mDialogHelper.setShowable(true);
	}

	@Override
	public void finish() {
		// onFinish runs in both finish and onDestroy, so an activity destroyed without finish()
		// still closes its dialogs.
		mDialogHelper.onFinish();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		mDialogHelper.onFinish();
		super.onDestroy();
	}
}
