/*
 * Signs a user in with account and password and, on success, saves the session and opens the main
 * screen. doLogin trims and validates both fields, remembers the password, shows a progress dialog
 * and enqueues the login request. The callback parses the reply into a LoginResult and either
 * stores user ID, account, password and login flag in AppProfile or reports the error.
 * Forgot-password and register both open RegisterActivity, the former with a flag extra.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.EditorTextPasswordFilter;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.LoginResult;
import com.calraria.yndj.model.UserSummary;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class LoginActivity extends BaseNavActivity implements View.OnClickListener {
	private EditText vAccountEd, vPwdEd;
	/**
	 * Held from doLogin until the success callback so it can be saved next to the account the
	 * server returns.
	 */
	private String password;
	private AppProfile mAppProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppProfile = AppProfile.getInstance(this);
		setContentView(R.layout.activity_login);
		initWidget();
		// Prefills the last saved account, or an empty string when none was saved.
		vAccountEd.setText(mAppProfile.getLoginAccount(""));
	}

	private void onLoginFinish() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void initWidget() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_forgot_pwd).setOnClickListener(this);
		findViewById(R.id.btn_log_fin).setOnClickListener(this);
		findViewById(R.id.go_register).setOnClickListener(this);
		vAccountEd = (EditText) findViewById(R.id.ed_user_login_account);
		vPwdEd = (EditText) findViewById(R.id.ed_user_login_pwd);
		EditorTextPasswordFilter.setupFilter(vPwdEd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_log_fin:
			finish();
			break;
		case R.id.btn_forgot_pwd:
			doForgotPassword();
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.go_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null unchanged instead of throwing; otherwise strips surrounding whitespace, so "
	 * abc  " becomes "abc".
	 */
	private String safeTrim(String str) {
		return str != null ? str.trim() : str;
	}

	private void doLogin() {
		String account = safeTrim(vAccountEd.getText().toString());
		String pwd = safeTrim(vPwdEd.getText().toString());
		// Checked after trimming, so input made only of spaces counts as empty.
		if (TextUtils.isEmpty(account)) {
			Utils.toast(this, "帐号不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			Utils.toast(this, "密码不能为空");
		} else {
			this.password = pwd;
			getDialogHelper().showProgressDialog("正在拼命登录中...", false);
			HttpEngine.getInstance().enqueue(API.login(account, pwd), cb);
		}
	}

	private RequestCallback<LoginResult> cb = new RequestCallback<LoginResult>() {
		@Override
		public LoginResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			System.out.println("msg" + resp);
			return Json.parse(resp, LoginResult.class);
		}

		@Override
		public void onResult(LoginResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				UserSummary user = result.user;
				System.out.println("loginmsg" + result.user);
				// A success reply that carries no user object is still treated as a login failure.
				if (user == null) {
					getDialogHelper().dismissProgressDialog();
					Utils.toast(LoginActivity.this, "系统登录异常");
				} else {
					getDialogHelper().dismissProgressDialog(true);
					System.out.println("ID" + user.getUserId());
					mAppProfile.setUserID(user.getUserId());
					// The saved account is the mobile number from the server's user record, not
					// the text typed in.
					mAppProfile.setLoginAccount(user.getMobileNo());
					mAppProfile.setPassword(password);
					// Must be set before onLoginFinish: MainActivity checks this flag in onCreate
					// and would send the user straight back here if it were false.
					mAppProfile.setIsLogin(true);
					((YNApplication) getApplication())
							.onLocation(LoginActivity.this);
					onLoginFinish();
					
				}
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(LoginActivity.this, result);
			}

		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			// A network failure only dismisses the dialog and toasts, leaving both fields filled
			// for a retry.
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(LoginActivity.this);
		}
	};

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

	}

	private void doForgotPassword() {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra(RegisterActivity.KEY_FORGOT_PASSWORD, true);
		startActivity(intent);
	}
}
