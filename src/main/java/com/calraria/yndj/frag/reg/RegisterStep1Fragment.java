/*
 * First registration step: reads a phone number, checks it, asks the server to send an SMS
 * verification code, then hands the number to the host through Step1Callback.onStep1Finish. The
 * same screen serves password recovery when setForgotPassword(true) is called before the view is
 * created. In that mode the agreement checkbox block is hidden, the agreement check is skipped,
 * the request type becomes forgotPassword, and an already-registered number is accepted.
 */
package com.calraria.yndj.frag.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calraria.yndj.R;
import com.calraria.yndj.act.UserAgreementActivity;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.CallbackFragment;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.SendSMSResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.net.RequestCallback2;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

public class RegisterStep1Fragment extends CallbackFragment<RegisterStep1Fragment.Step1Callback> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	
	public interface Step1Callback{
		public void onStep1Finish(String phoneNumber);
	}
	
	private EditText mPhoneNumberEd;
	private CheckBox mAgreementCb;
	private String mPhoneNumber;
	/**
	 * Read in onViewCreated, fetchVerifyCode and sendSmsCallback; it defaults to false, meaning
	 * registration.
	 */
	private boolean isForgotPwd;
	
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
		return inflater.inflate(R.layout.fragment_register_step1,
				container, false);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		v.findViewById(R.id.btn_read_agreement).setOnClickListener(this);
		v.findViewById(R.id.btn_fetch_verify_code).setOnClickListener(this);
		
		mPhoneNumberEd = (EditText) v.findViewById(R.id.ed_phone_number);
		mAgreementCb = (CheckBox) v.findViewById(R.id.checkbox_user_agreement);
		mAgreementCb.setOnCheckedChangeListener(this);
		
		// Visibility is decided once here, so changing isForgotPwd after the view exists leaves
		// the block as it is.
		if (isForgotPwd){
			Utils.checkVisibility(v.findViewById(R.id.checkbox_user_agreement_block), View.GONE);
		}else{
			Utils.checkVisibility(v.findViewById(R.id.checkbox_user_agreement_block), View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_read_agreement:
			Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_fetch_verify_code:
			fetchVerifyCode();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty, then format, then the agreement
	 * box, which is checked only when registering. mPhoneNumber is saved here so the callback
	 * reports the number that was actually sent.
	 */
	private void fetchVerifyCode(){
		mPhoneNumber = mPhoneNumberEd.getText().toString();
		if (TextUtils.isEmpty(mPhoneNumber)){
			Utils.toast(getActivity(), R.string.tips_phone_number_null);
		}else if (!Utils.isPhoneNumberValid(mPhoneNumber)){
			Utils.toast(getActivity(), R.string.tips_phone_number_invalide);
		}else if (!isForgotPwd && !mAgreementCb.isChecked()){
			Utils.toast(getActivity(), "您还没有同意用户协议");
		}else{
			getDialogHelper().showProgressDialog(R.string.tips_reqeust_processing, false);
			
			String type = null;
			if(isForgotPwd){
				type = "forgotPassword";
			}else{
				type = "register";
			}
			System.out.println("type"+type);
			
			HttpEngine.getInstance().enqueue(API.sendSMS(mPhoneNumber,type), sendSmsCallback);
		}
	}
	
	private RequestCallback<SendSMSResult> sendSmsCallback = new RequestCallback2<SendSMSResult>() {

		@Override
		public SendSMSResult onResponseInBackground(String msg, Object tag)
				throws Exception {
			System.out.println("msg"+msg);
			return Json.parse(msg, SendSMSResult.class);
		}

		@Override
		public void onResult(SendSMSResult response, Object tag) {
			if (response != null && response.isResultSuccess()) {
				
				// isUsed only blocks the flow when registering; in password recovery the number is
				// expected to be registered already, so the flow continues.
				if (response.isUsed && !isForgotPwd){
					Utils.toast(getActivity(), "此号码已经被注册");
				}else{
					getCallback().onStep1Finish(mPhoneNumber);
					Utils.toast(getActivity(), "验证码已发送");
				}
			} else {
				Utils.toastResponseBad(getActivity(), response);

			}
		}

		@Override
		public void onFailure(IOException e, Object tag) {
			Utils.toastReqeustBad(getActivity());
		}
		
		// The progress dialog shown in fetchVerifyCode is dismissed here rather than in onResult
		// or onFailure.
		@Override
		public void afterResult(SendSMSResult response, Object tag) {
			getDialogHelper().dismissProgressDialog();
		}

		@Override
		public void beforeResult(SendSMSResult response, Object tag) {
		}
	};

}
