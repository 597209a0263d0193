/*
 * Second registration step: the user types a verification code into four single-character boxes,
 * and one button either submits it, waits out a countdown, or requests a new code. A small state
 * machine in curVerifyState drives the button's text and enabled state; the text watcher and the
 * one-second countdown runnable move it between states. Submitting joins the four digits and
 * checks them with the server. Success calls Step2Callback.onStep2Finish, while a retry asks the
 * host for a new code through onReqeustFetchVerifyCode. setPhoneNumber must be called before
 * submitting, since the request sends that number.
 */
package com.calraria.yndj.frag.reg;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.EditGroupControler;
import com.calraria.yndj.common.SimpleTextWatcher;
import com.calraria.yndj.frag.CallbackFragment;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

public class RegisterStep2Fragment extends CallbackFragment<RegisterStep2Fragment.Step2Callback>
		implements View.OnClickListener, EditGroupControler.EditGroupCallback {

	public interface Step2Callback {
		public void onStep2Finish();
		
		public void onReqeustFetchVerifyCode();
	}

	private EditText edCoder1;
	private EditText edCoder2;
	private EditText edCoder3;
	private EditText edCoder4;
	private Button btnFetchOrPost;
	private String mPhoneNumb;
	private boolean isForgotPwd;
	private EditGroupControler mEditGroupControler;

	/**
	 * vs_waitting: countdown running, button disabled; vs_inputting: some digit typed, button
	 * submits; vs_retry: countdown over and boxes empty, button requests a new code.
	 */
	private enum VerifyState {
		vs_waitting, vs_inputting, vs_retry
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumb = phoneNumber;
	}
	
	public void setForgotPassword(boolean isForgotPwd) {
		this.isForgotPwd = isForgotPwd;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register_step2, container,
				false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		edCoder1 = (EditText) v.findViewById(R.id.ed_verify_coder_index_1);
		edCoder1.addTextChangedListener(vcodeWatcher);
		edCoder2 = (EditText) v.findViewById(R.id.ed_verify_coder_index_2);
		edCoder2.addTextChangedListener(vcodeWatcher);
		edCoder3 = (EditText) v.findViewById(R.id.ed_verify_coder_index_3);
		edCoder3.addTextChangedListener(vcodeWatcher);
		edCoder4 = (EditText) v.findViewById(R.id.ed_verify_coder_index_4);
		edCoder4.addTextChangedListener(vcodeWatcher);
		btnFetchOrPost = (Button) v.findViewById(R.id.btn_fetch_or_post_vcode);
		btnFetchOrPost.setOnClickListener(this);
		
		// The controller wraps the four boxes and reports completion or the enter action back
		// through onInputFinish and onInputActionEnter.
		mEditGroupControler = new EditGroupControler(getActivity(), 1, edCoder1, edCoder2, edCoder3, edCoder4);
		mEditGroupControler.setEditGroupCallback(this);
	}

	@Override
	public void onInputFinish(EditGroupControler egc) {
		checkFetchOrPostVcode();
	}
	
	@Override
	public void onInputActionEnter(EditGroupControler egc) {
		checkFetchOrPostVcode();
	}

	private TextWatcher vcodeWatcher = new SimpleTextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Typing in any box switches to submit mode. Clearing every box returns to waiting
			// while seconds remain, and otherwise to retry.
			if (haveVerifyCodeFilled()) {				
				updateVerifyState(VerifyState.vs_inputting);
			} else {
				if (curLimitSeconds > 0) {
					updateVerifyState(VerifyState.vs_waitting);
				} else {
					updateVerifyState(VerifyState.vs_retry);					
				}
			}
		}
	};

	/**
	 * Stays null until the first updateVerifyState call, made either in onResume or on the first
	 * text change.
	 */
	private VerifyState curVerifyState = null;

	private void updateVerifyState(VerifyState vs) {
		// Only a real change touches the button, so repeated watcher calls with the same state
		// leave its text alone.
		if (curVerifyState != vs) {
			curVerifyState = vs;
			switch (vs) {
			case vs_inputting:
				btnFetchOrPost.setText("下一步");
				btnFetchOrPost.setEnabled(true);
				break;
			case vs_retry:
				btnFetchOrPost.setText("重新获取验证码");
				btnFetchOrPost.setEnabled(true);
				break;
			case vs_waitting:
				btnFetchOrPost.setText("");
				btnFetchOrPost.setEnabled(false);
				break;
			}
		}
	}

	/**
	 * True as soon as any single box holds text, not only when all four do; postVerifyCode checks
	 * that the code is complete.
	 */
	private boolean haveVerifyCodeFilled() {
		if (!isTextEmpty(edCoder1) || !isTextEmpty(edCoder2)
				|| !isTextEmpty(edCoder3) || !isTextEmpty(edCoder4)) {
			return true;
		}
		return false;
	}

	private boolean isTextEmpty(EditText ed) {
		return ed == null || ed.getText() == null || ed.getText().length() <= 0;
	}

	/**
	 * Seconds left before a new code may be requested; the runnable decrements it, and the watcher
	 * reads it to choose between waiting and retry.
	 */
	private int curLimitSeconds = 60;
	private Runnable updateTimeLimitRunnable = new Runnable() {

		@Override
		public void run() {
			// Trace: the first tick shows 60 and stores 59, and ticks continue until one shows 1
			// and stores 0. The next tick then switches to retry, about sixty seconds after the
			// start. The label is only written while waiting, but the count keeps running during
			// input.
			if (curLimitSeconds > 0){		
				if (VerifyState.vs_waitting == curVerifyState) {
					btnFetchOrPost.setText(new StringBuilder()
							.append(curLimitSeconds).append("s后可重新发送")
							.toString());	
				}
				curLimitSeconds--;
				btnFetchOrPost.postDelayed(this, 1000);
			} else {
				if (VerifyState.vs_waitting == curVerifyState) {
					updateVerifyState(VerifyState.vs_retry);
				}
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// needStartTimeLimit is true only until the first resume, so the countdown starts once per
		// fragment instance and later resumes post no second runnable.
		if (needStartTimeLimit){
			updateVerifyState(VerifyState.vs_waitting);
			btnFetchOrPost.post(updateTimeLimitRunnable);
			needStartTimeLimit = false;
		}
	}
	
	private boolean needStartTimeLimit = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fetch_or_post_vcode:
			checkFetchOrPostVcode();
			break;
		}
	}
	
	private void checkFetchOrPostVcode(){
		// In vs_waitting this switch does nothing; onInputFinish and onInputActionEnter also route
		// here, not just the button.
		switch (curVerifyState) {
		case vs_inputting:
			postVerifyCode();
			break;
		case vs_retry:
			getCallback().onReqeustFetchVerifyCode();
			break;
		}
	}
	
	/**
	 * Returns the digit only when the box holds exactly one character that parses as an integer,
	 * e.g. "7" gives 7, while "" or "a" give null.
	 */
	private Integer getSingleNumber(EditText et){
		if (et != null){
			String str = et.getText().toString();
			if (str != null && str.length() == 1){
				try {
					int code = Integer.parseInt(str);
					return code;
				} catch (NumberFormatException e) {}
			}
		}
		return null;
	}
	
	private void postVerifyCode(){
		Integer c1 = getSingleNumber(edCoder1);
		Integer c2 = getSingleNumber(edCoder2);
		Integer c3 = getSingleNumber(edCoder3);
		Integer c4 = getSingleNumber(edCoder4);
		if (c1 == null || c2 == null || c3 == null || c4 == null){
			Utils.toast(getActivity(), "请填写完整验证码");
			return;
		}
		
		// post
		getDialogHelper().showProgressDialog("正在提交验证码...", false);
		
		// Digits are joined in box order, e.g. 1, 2, 3, 4 becomes "1234", and sent with the phone
		// number set through setPhoneNumber.
		String zif1 = String.valueOf(c1);
		String zif2 = String.valueOf(c2);
		String zif3 = String.valueOf(c3);
		String zif4 = String.valueOf(c4);
		HttpEngine.getInstance().enqueue(API.checkCaptcha(mPhoneNumb, zif1+zif2+zif3+zif4), cb);
	}
	
	private BaseJsonRequestCallback cb = new BaseJsonRequestCallback(){

		@Override
		public void onFailure(IOException e, Object tag) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(getActivity());
		}

		@Override
		public void onResult(BaseResult br, Object tag) {
			// The dialog is closed first on both success and rejection, before the host may switch
			// to the next step.
			getDialogHelper().dismissProgressDialog();
			if (br != null && br.isResultSuccess()) {
				getCallback().onStep2Finish();
			} else {
				Utils.toastResponseBad(getActivity(), br);
			}
		}};
}
