/*
 * Final step of a phone-based password flow: it takes a password twice, checks it against length
 * bounds read from integer resources, and sends either a registration or a forgot-password request
 * for the phone number set earlier. The host sets the phone number and the forgot flag before the
 * view is built, because the flag picks both the button label and the request. The shared callback
 * cb receives the parsed BaseResult and, when its code is 1, hands the phone number and password
 * to the host's Step3Callback.
 */
package com.calraria.yndj.frag.reg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.EditorTextPasswordFilter;
import com.calraria.yndj.frag.CallbackFragment;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

public class RegisterStep3Fragment extends CallbackFragment<RegisterStep3Fragment.Step3Callback>
        implements View.OnClickListener {
    private String mPhoneNumber;
    private boolean isForgotPwd;

    /**
     * Kept from the last accepted submit so the asynchronous callback can report it; each submit
     * that passes validation overwrites it.
     */
    private String mRegisterPassword;

    private EditText etPwd, etPwdConfirm;

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public void setForgotPassword(boolean isForgotPwd) {
        this.isForgotPwd = isForgotPwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_step3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /*
         * 绑定控件
         */
        etPwd = (EditText) view.findViewById(R.id.register_pwd);
        etPwdConfirm = (EditText) view.findViewById(R.id.register_pwd_confirm);

        // 密码输入过滤
        EditorTextPasswordFilter.setupFilter(etPwd);
        EditorTextPasswordFilter.setupFilter(etPwdConfirm);

        // 点击提交
        Button submit = (Button) view.findViewById(R.id.register_submit);
        submit.setOnClickListener(this);

        if (isForgotPwd) {
            submit.setText(R.string.submit);
        } else {
            submit.setText(R.string.register);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_submit:
                doRegister();
                break;
        }
    }

    /**
     * Checks stop at the first failure and show a toast. For example, with bounds of 6 and 16, a
     * 5-character password fails at the length check, while a 16-character one passes it because
     * both bounds are inclusive.
     */
    private void doRegister() {
        String pwd1 = etPwd.getText().toString();
        String pwd2 = etPwdConfirm.getText().toString();

        int minLen = getResources().getInteger(R.integer.pwd_min_length);
        int maxLen = getResources().getInteger(R.integer.pwd_max_length);

        if (TextUtils.isEmpty(pwd1)) {
            Utils.toast(getActivity(), "密码不能为空");
            return;
        }
        if (pwd1.length() < minLen || pwd1.length() > maxLen) {
            Utils.toast(getActivity(), "密码长度为" + minLen + "到" + maxLen + "位字符");
            return;
        }
        // The confirm field is checked for emptiness before the comparison, so a blank confirm
        // gets its own message.
        if (TextUtils.isEmpty(pwd2)) {
            Utils.toast(getActivity(), "请输入确认密码");
            return;
        }
        if (!pwd1.equals(pwd2)) {
            Utils.toast(getActivity(), "两次输入密码不一致");
            return;
        }

        mRegisterPassword = pwd1;
        if (isForgotPwd) {
            HttpEngine.getInstance().enqueue(API.forgotPassword(mPhoneNumber, pwd1), cb);
        } else {
            HttpEngine.getInstance().enqueue(API.register(mPhoneNumber, pwd1), cb);
        }
    }

    /**
     * Shared by both requests. A null result, like any code other than 1, takes the else branch
     * and only shows a toast.
     */
    private BaseJsonRequestCallback cb = new BaseJsonRequestCallback() {
        @Override
        public void onResult(BaseResult result, Object reqId) {
            if (result != null && result.isResultSuccess()) {
                getDialogHelper().dismissProgressDialog();
                Utils.toastResponseBad(getActivity(), result);
                getCallback().onStep3Finish(mPhoneNumber, mRegisterPassword);
            } else {
                Utils.toastResponseBad(getActivity(), result);
            }
        }

        @Override
        public void onFailure(IOException e, Object reqId) {
            Utils.toastReqeustBad(getActivity());
        }
    };

    /**
     * Implemented by the host to move on once the server accepts the password.
     */
    public interface Step3Callback {
        public void onStep3Finish(String phoneNumber, String password);
    }
}
