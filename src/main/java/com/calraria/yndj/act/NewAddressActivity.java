/*
 * Edits one address record: a new one when the "addressid" extra is absent or 0, otherwise an
 * existing one whose values arrive as intent extras. getValue copies the extras into fields, then
 * initView wires the clicks, and for an existing record setUi goes through the Handler so that
 * setValue fills the form. The map row opens BaiDuMapSearch for a result that replaces the street
 * text and the coordinates. Saving validates the fields, then enqueues API.increaseAddress or
 * API.updateAddress; both are answered by submitAddress, which returns RESULT_OK and closes the
 * screen on success.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

/**
 * 新的地址
 * 
 */

public class NewAddressActivity extends BaseNavActivity implements
		View.OnClickListener {
	private EditText edAddressName;
	private EditText edAddressDianhua;
	private TextView edAddressDizhi1;
	private EditText edAddressDizhi2;
	String addressname;
	String addressphone;
	String street;
	String address;
	/**
	 * Chooses the request in doSubmit: 0 creates a new record, and any other value updates the
	 * record with that id.
	 */
	int addressid;
	private ImageView btn_close;
	private ImageView btn_open;
	private AppProfile mAppProfile;
	/**
	 * Mirrors which icon is shown: 0 means btn_close is visible and 1 means btn_open is visible.
	 * It starts at 0 for new records, is toggled in onClick, and is sent with both create and
	 * update requests.
	 */
	private int addressDefault = 0;
	int defaultress;
	/**
	 * Start with the intent extras, which may be null. A map result that carries them overwrites
	 * them, and they are sent as strings with either request.
	 */
	String latitude = null;
	String longitude = null;
	/**
	 * Request code for the map picker; onActivityResult only acts on the street field when the
	 * result carries this code.
	 */
	public static final int MAP_SEARCH_TYPE = 10086;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_address);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("编辑地址");
		mAppProfile = AppProfile.getInstance(this);
		// Must run before initView, because initView reads addressid to decide whether the form is
		// prefilled.
		getValue();
		initView();
	}

	private void getValue() {
		Intent intent = getIntent();
		addressname = intent.getStringExtra("addressname");
		addressphone = intent.getStringExtra("addressphone");
		street = intent.getStringExtra("street");
		address = intent.getStringExtra("address");
		latitude = intent.getStringExtra("latitude");
		longitude = intent.getStringExtra("longitude");
		addressid = intent.getIntExtra("addressid", 0);
		defaultress = intent.getIntExtra("default", 0);
	}

	private void initView() {
		edAddressName = (EditText) findView(R.id.ed_address_name);
		edAddressDianhua = (EditText) findView(R.id.ed_address_dianhua);
		edAddressDizhi1 = (TextView) findView(R.id.ed_address_dizhi1);
		edAddressDizhi2 = (EditText) findView(R.id.ed_address_dizhi2);
		btn_close = (ImageView) findView(R.id.btn_close);
		btn_open = (ImageView) findView(R.id.btn_open);
		findView(R.id.btn_keep).setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_open.setOnClickListener(this);
		findView(R.id.ly_go_map).setOnClickListener(this);
		if (addressid != 0) {
			setUi();
		}
	}

	/**
	 * Sends message 1 to the handler from a worker thread. The Handler field is created when the
	 * activity is constructed, so it is bound to the main thread, and setValue therefore touches
	 * the views on the UI thread after onCreate has returned.
	 */
	private void setUi() {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}.start();

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setValue();
				break;
			}
		}
	};

	private void setValue() {
		edAddressName.setText(addressname);
		// Puts the cursor after the last character of the prefilled name.
		edAddressName.setSelection(addressname.length());
		edAddressDianhua.setText(addressphone);
		edAddressDizhi1.setText(street);
		edAddressDizhi2.setText(address);
		addressDefault = defaultress;
		// A "default" extra other than 0 or 1 leaves both icons as the layout defines them, while
		// addressDefault still takes that value.
		if (addressDefault == 0) {
			btn_close.setVisibility(View.VISIBLE);
			btn_open.setVisibility(View.GONE);
		} else if (addressDefault == 1) {
			btn_close.setVisibility(View.GONE);
			btn_open.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user backing out of the picker, leaves the
		// form and the coordinates untouched.
		if (resultCode == RESULT_OK) {
			String pickedAddress = null;
			if(data!=null){
				Bundle b = data.getExtras();
				if(b != null){
					// instanceof is false for a null value, so each field is only overwritten when
					// the picker returned that key; otherwise the earlier latitude or longitude is
					// kept.
					if (b.getString("address") instanceof String) {
						pickedAddress = b.getString("address");
					}
					if (b.getString("latitude") instanceof String) {
						latitude= b.getString("latitude");
					}
					if (b.getString("longitude") instanceof String) {
						longitude=b.getString("longitude");
					}
				}
			}

			switch (requestCode) {
			// 写地址回调
			case MAP_SEARCH_TYPE:
				// If no "address" extra came back, pickedAddress is null and the street field is
				// cleared.
				edAddressDizhi1.setText(pickedAddress);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_go_map:		
			goWriteAddress();
			break;
		case R.id.btn_close:
			addressDefault = 1;
			btn_close.setVisibility(View.GONE);
			btn_open.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_open:
			addressDefault = 0;
			btn_open.setVisibility(View.GONE);
			btn_close.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_keep:
			doSubmit();
			break;
		}
	}

	private void doSubmit() {
		String name = edAddressName.getText().toString();
		String phone = edAddressDianhua.getText().toString();
		String address1 = edAddressDizhi1.getText().toString();
		String address2 = edAddressDizhi2.getText().toString();
		// Fields are checked in form order; the first empty one shows its toast and nothing is
		// sent. Both street and detail lines share one message.
		if (TextUtils.isEmpty(name)) {
			Utils.toast(this, "姓名不能为空");
		} else if (TextUtils.isEmpty(phone)) {
			Utils.toast(this, "电话不能为空");
		} else if (TextUtils.isEmpty(address1)) {
			Utils.toast(this, "地址不能为空");
		} else if (TextUtils.isEmpty(address2)) {
			Utils.toast(this, "地址不能为空");
		} else if (Utils.isPhoneNumberValid(phone) || Utils.checkPhone(phone)) {
			// Cannot be cancelled; every path of submitAddress (success, bad result, IO failure)
			// dismisses it.
			getDialogHelper().showProgressDialog("正在加载中...", false);
			System.out.println("默认地址id" + addressid);
			if (addressid == 0) {
				System.out.println("latitude"+latitude+"longitude"+longitude);
				HttpEngine
						.getInstance()
						.enqueue(
								API.increaseAddress(name, phone, address1,
										address2, mAppProfile.getUserID(),
										addressDefault,latitude,longitude),
								submitAddress);
			} else {
				System.out.println("latitude"+latitude+"longitude"+longitude);
				HttpEngine
						.getInstance()
						.enqueue(
								API.updateAddress(addressid, name, phone,
										address1, address2,
										mAppProfile.getUserID(), addressDefault,latitude,longitude),
								submitAddress);
			}

		} else {
			Utils.toast(this, "请填写正确的手机或固话号码,固话号码的格式为:区号-号码");
		}

	}

	/**
	 * Parses the raw response into a BaseResult. On success it toasts, sets RESULT_OK for the
	 * caller and finishes. A null or unsuccessful result keeps the form open and shows the
	 * server's message, and an IO failure only dismisses the dialog, without a toast.
	 */
	private RequestCallback<BaseResult> submitAddress = new RequestCallback<BaseResult>() {

		@Override
		public BaseResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			return Json.parse(resp, BaseResult.class);
		}

		@Override
		public void onResult(BaseResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				Toast.makeText(NewAddressActivity.this, "成功",
						Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(NewAddressActivity.this, result);
			}

		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
		}

	};

	/**
	 * Launched for a result so that onActivityResult can match MAP_SEARCH_TYPE and fill the street
	 * line.
	 */
	private void goWriteAddress() {
		Intent intent = new Intent();
		intent.setClass(this, BaiDuMapSearch.class);
		startActivityForResult(intent, MAP_SEARCH_TYPE);
	}

}
