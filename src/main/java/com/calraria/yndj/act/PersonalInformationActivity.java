/*
 * Shows and edits the signed-in user's profile. onCreate binds the views and then fetches the user
 * by login account; userDataCallback stores the result, and setUI shows the name, the verified
 * phone and the selected gender. The name is changed in EditContentActivity and comes back through
 * onActivityResult. Gender is toggled by MyOnclickListener, which updates the shared man, woman
 * and gender fields. The save item sends the user id, the displayed name and the gender. Logging
 * out needs network access, and changing the password opens ChangePasswordActivity.
 */
package com.calraria.yndj.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.UserResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

/**
 * 个人信息
 */

public class PersonalInformationActivity extends BaseNavActivity implements
		View.OnClickListener {
	private TextView tv_name;
	private TextView tv_phone;
	private UserResult datas;
	private TextView tv_man;
	private TextView tv_woman;
	private ImageView img_man;
	private ImageView img_woman;
	/**
	 * man and woman track the highlighted row. gender holds the gender string sent on save and stays
	 * null until a gender is known.
	 */
	private boolean man = true;
	private boolean woman = false;
	private AppProfile mAppProfile;
	private String gender;
	String userName;
	/**
	 * Request code for the name editor; onActivityResult only updates tv_name when the result
	 * carries this code.
	 */
	public static final int NICK_NAME_TYPE = 10088;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		NavigationBar nav = getNavigationBar();
		nav.setTitle(R.string.act_title_personal_information);
		nav.addFromLeft(NavItems.back);
		nav.addFromRight(NavItems.save);
		mAppProfile = AppProfile.getInstance(this);
		initView();
		// Runs after initView, because the callback's setUI writes straight into the bound views.
		getUserData();
	}

	private void initView() {
		tv_name = (TextView) findView(R.id.tv_name);
		tv_phone = (TextView) findView(R.id.tv_phone);
		tv_man = (TextView) findView(R.id.tv_man);
		tv_woman = (TextView) findView(R.id.tv_woman);
		img_man = (ImageView) findView(R.id.img_man);
		img_woman = (ImageView) findView(R.id.img_woman);
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		findView(R.id.btn_password).setOnClickListener(this);
		findView(R.id.btn_out_login).setOnClickListener(this);
		findView(R.id.ly_man).setOnClickListener(mOnclickListener);
		findView(R.id.ly_woman).setOnClickListener(mOnclickListener);
		findView(R.id.ly_edit_name).setOnClickListener( this);
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (NavItems.back.getId() == item.getId()) {
			finish();
		} else if (NavItems.save.getId() == item.getId()) {
			preservation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(data !=null){
				Bundle  extras = data.getExtras();
				if(extras!=null){
					// instanceof rejects a null value, so a result without "content" keeps
					// whatever userName held before, which is null on the first edit.
					if (extras.getString("content") instanceof String) {
						userName = extras.getString("content");
					}
				}
			}
			switch (requestCode) {
			case NICK_NAME_TYPE:
				tv_name.setText(userName);				
				break;
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_edit_name:
			goEditName();
			break;
		case R.id.btn_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.btn_out_login:
			// Logging out only proceeds with network access; without it a request error toast is
			// shown and the screen stays open.
			if(!Utils.isNetworkAvailable(this)){
				Utils.toastReqeustBad(this);
			}else{
				((YNApplication) getApplication()).logout(this, true);
				finish();
			}			
			break;
		}

	}
	private void goEditName() {
		Intent intent = new Intent();
		intent.putExtra("name", tv_name.getText().toString());
		// Sends the currently shown name, which may be the "未设置" placeholder, along with type 101
		// to the editor.
		intent.putExtra("type", 101);
		intent.setClass(this, EditContentActivity.class);
		startActivityForResult(intent, NICK_NAME_TYPE);
	}

	private void getUserData() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		System.out.println("111111111" + mAppProfile.getLoginAccount(""));
		HttpEngine
				.getInstance()
				.enqueue(API.getUserData(mAppProfile.getLoginAccount("")), userDataCallback);

	}

	/**
	 * Prints and parses the response into a UserResult. On success it keeps the result in datas
	 * and fills the UI. A null or failed result shows the server message, and an IO failure shows
	 * a generic request error; the dialog is dismissed in all three cases.
	 */
	private RequestCallback<UserResult> userDataCallback = new RequestCallback<UserResult>() {
		@Override
		public UserResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			System.out.println("msg" + resp);
			return Json.parse(resp, UserResult.class);
		}

		@Override
		public void onResult(UserResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				setUI();
			} else {
				Utils.toastResponseBad(PersonalInformationActivity.this, result);
				getDialogHelper().dismissProgressDialog();
			}

		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(PersonalInformationActivity.this);
		}

	};

	@SuppressLint("ResourceAsColor")
	private void setUI() {
		// An empty real name shows the placeholder "未设置". preservation compares against exactly
		// this text, so saving is refused until a name is entered.
		if (TextUtils.isEmpty(datas.getUser().getRealName())) {
			tv_name.setText("未设置");
		} else {
			tv_name.setText(datas.getUser().getRealName());
		}
		// The phone row shows the login account followed by the verified suffix, e.g. account
		// 13800000000 gives "13800000000已验证".
		tv_phone.setText(mAppProfile.getLoginAccount("") + "已验证");
		// A null gender leaves the gender field unset, so saving asks the user to pick one first.
		if (datas.getUser().getGender() == null) {
			System.out.println("-----------------------------");
		} else if (datas.getUser().getGender().equals("男")) {
			// In every selection path the chosen row gets the icon_man drawable and the highlight
			// colour, while the other row gets icon_women and gray. A gender string other than "男"
			// or "女" leaves the rows and the gender field unchanged.
			tv_man.setTextColor(getResources().getColor(R.color.navigation_bar));
			tv_woman.setTextColor(getResources().getColor(R.color.tv_color_gray));
			img_man.setImageResource(R.drawable.icon_man);
			img_woman.setImageResource(R.drawable.icon_women);
			gender = "男";
			man = true;
			woman = false;
		} else if (datas.getUser().getGender().equals("女")) {
			tv_man.setTextColor(getResources().getColor(R.color.tv_color_gray));
			tv_woman.setTextColor(getResources().getColor(R.color.navigation_bar));
			img_man.setImageResource(R.drawable.icon_women);
			img_woman.setImageResource(R.drawable.icon_man);
			gender = "女";
			man = false;
			woman = true;
		}

	}

	private void preservation() {
		String name = tv_name.getText().toString();
		// Gender is checked before name, so with both missing only the gender toast appears; the
		// name check matches only the exact placeholder text.
		if (TextUtils.isEmpty(gender)) {
			Utils.toast(this, "请选择性别");
		} else if (name.equals("未设置")) {
			Utils.toast(this, "请填写姓名");
		} else {
			System.out.println("xingming" + name);
			getDialogHelper().showProgressDialog("正在保存中...", false);
			RequestEntity req = API.updateUserData(mAppProfile.getUserID(),
					name, gender);
			HttpEngine.getInstance().enqueue(req, cb);
		}
	}

	/**
	 * Success shows the server's own message and keeps the screen open; both failure paths dismiss
	 * the dialog and show an error toast.
	 */
	private BaseJsonRequestCallback cb = new BaseJsonRequestCallback() {
		@Override
		public void onResult(BaseResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog(true);
				Utils.toast(PersonalInformationActivity.this,result.getResultMsg());
			} else {
				getDialogHelper().dismissProgressDialog(true);
				Utils.toastResponseBad(PersonalInformationActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog(true);
			Utils.toastReqeustBad(PersonalInformationActivity.this);
		}
	};

	private class MyOnclickListener implements View.OnClickListener {
		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			// Both if/else blocks always run. Clicking ly_man: the first block selects man, then
			// the second block's else sets woman false and selects man again. Clicking ly_woman:
			// the first block's else selects woman, then the second block selects woman again. The
			// clicked row therefore always ends up selected, and the inner branches give the same
			// result whatever the previous flag value was.
			int mID = v.getId();
			if (mID == R.id.ly_man) {
				if (man == false) {
					man = true;
					tv_man.setTextColor(getResources().getColor(
							R.color.navigation_bar));
					tv_woman.setTextColor(getResources().getColor(
							R.color.tv_color_gray));
					img_man.setImageResource(R.drawable.icon_man);
					img_woman.setImageResource(R.drawable.icon_women);
					gender = "男";
				} else {
					man = true;
					tv_man.setTextColor(getResources().getColor(
							R.color.navigation_bar));
					tv_woman.setTextColor(getResources().getColor(
							R.color.tv_color_gray));
					img_man.setImageResource(R.drawable.icon_man);
					img_woman.setImageResource(R.drawable.icon_women);
					gender = "男";
				}
			} else {
				man = false;
				tv_man.setTextColor(getResources().getColor(
						R.color.tv_color_gray));
				tv_woman.setTextColor(getResources().getColor(
						R.color.navigation_bar));
				img_man.setImageResource(R.drawable.icon_women);
				img_woman.setImageResource(R.drawable.icon_man);
				gender = "女";
			}
			if (mID == R.id.ly_woman) {
				if (woman == false) {
					woman = true;
					tv_man.setTextColor(getResources().getColor(
							R.color.tv_color_gray));
					tv_woman.setTextColor(getResources().getColor(
							R.color.navigation_bar));
					img_man.setImageResource(R.drawable.icon_women);
					img_woman.setImageResource(R.drawable.icon_man);
					gender = "女";
				} else {
					woman = true;
					tv_man.setTextColor(getResources().getColor(
							R.color.tv_color_gray));
					tv_woman.setTextColor(getResources().getColor(
							R.color.navigation_bar));
					img_man.setImageResource(R.drawable.icon_women);
					img_woman.setImageResource(R.drawable.icon_man);
					gender = "女";
				}
			} else {
				woman = false;
				tv_man.setTextColor(getResources().getColor(
						R.color.navigation_bar));
				tv_woman.setTextColor(getResources().getColor(
						R.color.tv_color_gray));
				img_man.setImageResource(R.drawable.icon_man);
				img_woman.setImageResource(R.drawable.icon_women);
				gender = "男";
			}

		}

	}
}
