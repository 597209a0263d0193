/*
 * Lets the signed-in user change their password. On submit the old, new and confirm fields are
 * checked in turn, stopping at the first failure with a toast. When all pass, the user id with the
 * old and new password is sent to the server. A successful reply logs the user out through the
 * application object and closes the screen.
 */
package com.calraria.yndj.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.EditorTextPasswordFilter;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseNavActivity implements View.OnClickListener {

	private EditText etNewPwd;
	private EditText etNewPwdConfirm;
	private EditText etOldPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_changepassword);

		NavigationBar nav = getNavigationBar();
		nav.setTitle(R.string.act_title_change_pwd);
		nav.addFromLeft(NavItems.back);

		etOldPwd = (EditText) findViewById(R.id.old_pwd);
		etNewPwd = (EditText) findViewById(R.id.new_pwd);
		etNewPwdConfirm = (EditText) findViewById(R.id.new_pwd_confirm);

		// The filter is applied only to the two new-password fields; the old password is typed
		// unfiltered.
		EditorTextPasswordFilter.setupFilter(etNewPwd);
		EditorTextPasswordFilter.setupFilter(etNewPwdConfirm);

		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			postPwdChanged();
			break;
		}
	}

	private void postPwdChanged() {
		String oldPwd = etOldPwd.getText().toString();
		String pwd1 = etNewPwd.getText().toString();
		String pwd2 = etNewPwdConfirm.getText().toString();

		// Both bounds come from integer resources and are inclusive.
		int minLen = getResources().getInteger(R.integer.pwd_min_length);
		int maxLen = getResources().getInteger(R.integer.pwd_max_length);

		if (TextUtils.isEmpty(oldPwd)) {
			Utils.toast(this, "请输入当前的密码");
			return;
		}

		if (TextUtils.isEmpty(pwd1)) {
			Utils.toast(this, "密码不能为空");
			return;
		}

		// If the limits were 6 and 16, "abc" (3 chars) is rejected and a 6-char password passes.
		if (pwd1.length() < minLen || pwd1.length() > maxLen) {
			Utils.toast(this, "密码长度为" + minLen + "到" + maxLen + "位字符");
			return;
		}

		if (TextUtils.isEmpty(pwd2)) {
			Utils.toast(this, "请输入确认密码");
			return;
		}

		// Exact, case-sensitive comparison.
		if (!pwd1.equals(pwd2)) {
			Utils.toast(this, "两次输入密码不一致");
			return;
		}

		final RequestEntity req = API.updatePassword(AppProfile.getInstance(this).getUserID(), oldPwd, pwd1);
		HttpEngine.getInstance().enqueue(req, changeCallback);
	}

	/** 修改密码回调 */
	private BaseJsonRequestCallback changeCallback = new BaseJsonRequestCallback() {

		@Override
		public void onResult(BaseResult result, Object reqId) {
			// On a bad reply the screen stays open with the fields kept, so the user can correct
			// and resubmit.
			if (result == null || !result.isResultSuccess()) {
				Utils.toastResponseBad(ChangePasswordActivity.this, result);
				return;
			}
			getDialogHelper().dismissProgressDialog(true);
			Utils.toastResponseBad(ChangePasswordActivity.this, result);

			((YNApplication) getApplication()).logout(ChangePasswordActivity.this, true);
			finish();
		}

		@Override
		public void onFailure(IOException ioe, Object reqId) {
			// Only the generic request-failed toast is shown; nothing is cleared.
			Utils.toastReqeustBad(ChangePasswordActivity.this);
		}
	};
}
