/*
 * Runs registration, or password recovery when KEY_FORGOT_PASSWORD is true, as three fragment
 * steps: phone number, verification code, then password. Each step fragment reports back through
 * its callback interface, and the activity answers by calling showPage with the next page tag. The
 * phone number from step 1 is kept here and given to steps 2 and 3 when they are created.
 * Finishing step 3 opens LoginActivity.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calraria.yndj.R;
import com.calraria.yndj.frag.reg.RegisterStep1Fragment;
import com.calraria.yndj.frag.reg.RegisterStep1Fragment.Step1Callback;
import com.calraria.yndj.frag.reg.RegisterStep2Fragment;
import com.calraria.yndj.frag.reg.RegisterStep2Fragment.Step2Callback;
import com.calraria.yndj.frag.reg.RegisterStep3Fragment;
import com.calraria.yndj.frag.reg.RegisterStep3Fragment.Step3Callback;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;
import com.calraria.yndj.widget.NavigationBar.NavItem;

public class RegisterActivity extends BaseNavActivity implements Step1Callback, Step2Callback,
		Step3Callback {

	/**
	 * Boolean intent extra; when true, the title changes and every step fragment is put into
	 * forgot-password mode.
	 */
	public static String KEY_FORGOT_PASSWORD = "KEY_FORGOT_PASSWORD";

	private final String PAGE_REGISTER_HOME = "PAGE_REGISTER_HOME";
	private final String PAGE_INPUT_VERIFY_CODE = "PAGE_INPUT_VERIFY_CODE";
	private final String PAGE_CONFIG_PASSWORD = "PAGE_CONFIG_PASSWORD";

	/**
	 * The fragment shown last. It is null before the first showPage, which sends that first call
	 * to the pop-and-replace branch.
	 */
	private Fragment lastShowPage;

	private boolean isForgotPwd;
	private String mPhoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isForgotPwd = getIntent().getBooleanExtra(KEY_FORGOT_PASSWORD, false);
		setContentView(R.layout.activity_register);

		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.cancle);
		if (isForgotPwd) {
			nb.setTitle(R.string.act_title_forgot_pwd);
		} else {
			nb.setTitle(R.string.register);
		}
		initWidget();
		showPage(PAGE_REGISTER_HOME);
	}

	private void initWidget() {

	}

	@Override
	public void onItemClick(View view, NavItem item, NavigationBar nav) {
		finish();
	}

	@Override
	public void onStep1Finish(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
		showPage(PAGE_INPUT_VERIFY_CODE);
	}

	/**
	 * Asking for a new code goes back to step 1: showPage pops the back stack entry, and that pop
	 * alone shows the hidden step 1 again.
	 */
	@Override
	public void onReqeustFetchVerifyCode() {
		showPage(PAGE_REGISTER_HOME);
	}

	@Override
	public void onStep2Finish() {
		showPage(PAGE_CONFIG_PASSWORD);
	}

	@Override
	public void onStep3Finish(String phoneNumber, String pwd) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void showPage(String page) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		// A fragment found by its tag is reused as is, so the setters below run only for a newly
		// created fragment.
		Fragment nextF = fm.findFragmentByTag(page);
		if (null == nextF) {
			if (PAGE_REGISTER_HOME.equals(page)) {
				RegisterStep1Fragment s = new RegisterStep1Fragment();
				s.setForgotPassword(isForgotPwd);
				s.setCallback(this);
				nextF = s;
			} else if (PAGE_INPUT_VERIFY_CODE.equals(page)) {
				RegisterStep2Fragment s = new RegisterStep2Fragment();
				s.setForgotPassword(isForgotPwd);
				s.setPhoneNumber(mPhoneNumber);
				s.setCallback(this);
				nextF = s;
			} else if (PAGE_CONFIG_PASSWORD.equals(page)) {
				RegisterStep3Fragment s = new RegisterStep3Fragment();
				s.setForgotPassword(isForgotPwd);
				s.setPhoneNumber(mPhoneNumber);
				s.setCallback(this);

				nextF = s;
			}
		}
		// When coming from step 1, that page is hidden and kept on the back stack so Back returns
		// to it. Any other move pops that entry first: step 1 shows again by the pop alone, and
		// any other page replaces what is there.
		if (lastShowPage instanceof RegisterStep1Fragment) {
			ft.hide(lastShowPage);
			ft.addToBackStack("register");
			ft.add(R.id.view_container, nextF, page);
			ft.show(nextF);
		} else {
			// popBackStack only queues the pop, so it has not happened yet when the next lines
			// run. On the very first call the stack is empty and the pop does nothing, and the new
			// step 1 is put in by replace.
			fm.popBackStack();
			if (!nextF.isAdded()) {
				ft.replace(R.id.view_container, nextF, page);
			}
		}
		lastShowPage = nextF;
		ft.commit();
	}

	
}
