/*
 * Runs the booking screen for one service: it reads the service name, duration and two price
 * levels from the launching intent, fills the views through a handler message, and fetches the
 * user's default address from the server. Tapping a level row changes `orderLevel` and `money`,
 * while time, address and remarks come back from child screens through `onActivityResult`, keyed
 * by request code. The contact fields `name`, `phone`, `address` and `city` are shared: either the
 * default-address callback or the address picker writes them. On submit, the address, time and
 * city are checked, the order is posted, and a success opens the confirmation screen with the
 * returned order id.
 */
package com.calraria.yndj.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.DeleteDialog;
import com.calraria.yndj.json.DefaultAddressResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.NewOrderResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class BookingActivity extends BaseNavActivity implements View.OnClickListener {


	private TextView tvServiceName;
	private TextView tvServiceTime;
	private TextView tvServiceMoney;
	private TextView tvServiceMoney2;
	private TextView tvChief;
	private TextView tvSenior;
	private TextView tvAddressName;
	private TextView tvAddressPhone;
	private TextView tvAddress_;
	private TextView tvBookingServiceTime;
	private RelativeLayout  ryAddress;
	private TextView tvRemarks;
	private TextView tvBookingTotal;
	private TextView tvBookingTotal2;
	private ImageView avatarImg;
	private LinearLayout lyPrompt;
	/**
	 * The two flags decide which price and total views stay visible; `MyOnclickListener` keeps
	 * exactly one of them true after any tap.
	 */
	private boolean chiefSelected = true;
	private boolean seniorSelected = false;
	private String time = null;
	private String serviceTime;
	private String chiefMoney;
	private String seniorMoney;
	private String serviceName;
	/**
	 * Sent both with the order and to the time picker; a tap on the chief row sets it to 2 and a
	 * tap on the senior row sets it to 1.
	 */
	private int orderLevel = 1;
	/**
	 * Worked out only when submit is pressed, from the default address and any address picked
	 * later.
	 */
	private int selectedAddressId;
	/**
	 * Holds the id returned by the address picker; it stays 0 until a picker result carries an
	 * "addressid" value.
	 */
	private int addressId;
	/**
	 * Stays null until `setValue` parses `seniorMoney`; afterwards it follows the selected level
	 * and is sent as the order amount.
	 */
	private Double money = null;
	private AppProfile mAppProfile;
	/**
	 * Request codes for `startActivityForResult`; `onActivityResult` switches on them to choose
	 * which view to update.
	 */
	public static final int SERVICE_TIME_TYPE = 10086;
	public static final int ADDRESS_TYPE = 10087;
	public static final int BEIZHU_TYPE = 10088;
	private NewOrderResult datas;
	private DefaultAddressResult defaultAddress;
	private String city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.addFromLeft(NavItems.back);
		navigationBar.setTitle(R.string.act_title_booking);
		mAppProfile = AppProfile.getInstance(this);
		// The intent values must be read before `initView`, because `setUi` queues `setValue`,
		// which displays them.
		getValue();
		initView();
		// Runs after `initView` because its callback writes into the address views found there.
		getAddress();
	}
	/**
	 * Copies the four string extras into fields; any extra that is missing becomes null.
	 */
	private void getValue() {
		Intent intent = getIntent();
		serviceName = intent.getStringExtra("name");
		serviceTime = intent.getStringExtra("time");
		chiefMoney = intent.getStringExtra("chiefMoney");
		seniorMoney = intent.getStringExtra("seniorMoney");
		System.out.println("name" + serviceName + "time" + serviceTime
				+ "chiefMoney" + chiefMoney + "seniorMoney" + seniorMoney);
	}
	// 初始化控件
	private void initView() {
		tvServiceName = (TextView) findView(R.id.tv_service_name);
		tvServiceTime = (TextView) findView(R.id.tv_service_time);
		tvServiceMoney = (TextView) findView(R.id.tv_service_money);
		tvServiceMoney2 = (TextView) findView(R.id.tv_service_money2);
		tvBookingTotal = (TextView) findView(R.id.tv_booking_total);
		tvBookingTotal2 = (TextView) findView(R.id.tv_booking_tota2);
		tvAddressName = (TextView) findView(R.id.tv_address_name);
		tvAddressPhone = (TextView) findView(R.id.tv_address_phone);
		tvAddress_ = (TextView) findView(R.id.tv_address_);
		tvChief = (TextView) findView(R.id.tv_chief);
		tvSenior = (TextView) findView(R.id.tv_senior);
		ryAddress = (RelativeLayout ) findView(R.id.ry_address);
		tvRemarks = (TextView) findView(R.id.tv_remarks);
		avatarImg = (ImageView) findView(R.id.img_informention);
		lyPrompt = (LinearLayout) findView(R.id.ly_prompt);
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		findView(R.id.ly_chief).setOnClickListener(mOnclickListener);
		findView(R.id.ly_senior).setOnClickListener(mOnclickListener);
		findView(R.id.btn_submit).setOnClickListener(this);
		findView(R.id.ly_go_address).setOnClickListener(this);
		tvBookingServiceTime = (TextView) findView(R.id.tv_booking_service_time);
		tvBookingServiceTime.setOnClickListener(this);
		tvRemarks.setOnClickListener(this);
		lyPrompt.setOnClickListener(this);
		setUi();
		System.out.println("首席" + chiefSelected);
		System.out.println("资深" + seniorSelected);
	}
	// 收到消息后在主线程设置数据
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message code 1 is handled; any other code is ignored.
			switch (msg.what) {
			case 1:
				setValue();
				break;
			}
		}
	};
	// 设置数据
	private void setValue() {
		tvServiceName.setText(serviceName);
		tvServiceTime.setText(serviceTime + "分钟");
		tvServiceMoney.setText("￥" + seniorMoney);
		tvServiceMoney2.setText("￥" + chiefMoney);
		tvBookingTotal.setText(chiefMoney+"元");
		tvBookingTotal2.setText(seniorMoney+"元");
		// `Double.valueOf` throws if `seniorMoney` is null or not a number.
		money = Double.valueOf(seniorMoney);
		ImageUtility.loadImage(avatarImg, mAppProfile.getCuiRuImgURL(),R.drawable.service_picture);
		lyPrompt.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Sends message 1 from a new thread so that `setValue` runs later on the main thread through
	 * `handler`.
	 */
	private void setUi() {
		// 从新线程向handler发送消息
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Shows a non-cancelable progress dialog; each path of `defaultAddressCallback` dismisses it.
	 */
	private void getAddress(){
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(
				API.getAddress(mAppProfile.getUserID()),
				defaultAddressCallback);
	}
	// 获取默认地址
		private RequestCallback<DefaultAddressResult> defaultAddressCallback = new RequestCallback<DefaultAddressResult>() {
			@Override
			public DefaultAddressResult onResponseInBackground(String response,
					Object userObject) throws Exception {
				System.out.println("默认地址" + response);
				return Json.parse(response, DefaultAddressResult.class);
			}

			@Override
			public void onResult(DefaultAddressResult result, Object userObject) {
				if (result != null && result.isResultSuccess()) {
					getDialogHelper().dismissProgressDialog();
					defaultAddress= result;
					// An address id of 0 in the result means there is no default address, so the
					// address block is hidden and the contact fields stay as they were.
					if (defaultAddress.getDatas().getAddressId() == 0) {
						ryAddress.setVisibility(View.GONE);
					}else{
						ryAddress.setVisibility(View.VISIBLE);
						tvAddressName.setText(defaultAddress.getDatas().getName());
						name = defaultAddress.getDatas().getName();
						tvAddressPhone.setText(defaultAddress.getDatas().getMobileNo());
						phone = defaultAddress.getDatas().getMobileNo();
						tvAddress_.setText(defaultAddress.getDatas().getStreet()+defaultAddress.getDatas().getAddress());
						// Stores the same street-plus-address text that is shown, so the
						// confirmation screen gets an identical string.
						address = defaultAddress.getDatas().getStreet()+defaultAddress.getDatas().getAddress();  
						city = defaultAddress.getDatas().getCity();
						System.out.println("chenghsiming"+city);
					}
				} else {
					Utils.toastResponseBad(BookingActivity.this, result);
					getDialogHelper().dismissProgressDialog();
				}
			}

			@Override
			public void onFailure(IOException e, Object userObject) {
				// A network failure only closes the dialog, so `defaultAddress` stays null and
				// submit then depends on a picked address.
				getDialogHelper().dismissProgressDialog();
			}
		};
		/**
		 * These four fields are written by the default-address callback or by `onActivityResult`,
		 * and `goConfirmOrder` reads `name`, `phone` and `address`.
		 */
		String name=null ;
		String phone=null;
		String address=null;
		String content=null;
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			System.out.println("_________");
			// Each key is copied only when the bundle holds a string for it, because `instanceof`
			// is false for null. A result carrying only "time" therefore leaves the earlier
			// address values in place.
			if(resultCode == RESULT_OK){
				if(data !=null){
					Bundle bundle = data.getExtras();
					if(bundle != null){
						if (bundle.getString("time") instanceof String ) {
							time = bundle.getString("time");
						}
						if (bundle.getString("addressname") instanceof String ) {
							name = bundle.getString("addressname");
						}
						if (bundle.getString("addressphone") instanceof String ) {
							phone = bundle.getString("addressphone");
						}
						if (bundle.getString("address") instanceof String ) {
							address = bundle.getString("address");
						}
						if (bundle.getString("addressid") instanceof String ) {
							// `Integer.valueOf` throws `NumberFormatException` if the picker
							// returns a non-numeric id.
							addressId = Integer.valueOf(bundle.getString("addressid"));
						}
						if (bundle.getString("content") instanceof String ) {
							content = bundle.getString("content");
						}
						if (bundle.getString("city") instanceof String ) {
							city = bundle.getString("city");
						}
						System.out.println("00000000000000"+city);
					}
				}
				
				// The request code picks which view is refreshed from the values just copied.
				switch (requestCode) {
				case SERVICE_TIME_TYPE:
					tvBookingServiceTime.setText(time);
					break;
				case ADDRESS_TYPE:
					ryAddress.setVisibility(View.VISIBLE);
					tvAddressName.setText(name);
					tvAddressPhone.setText(phone);
					tvAddress_.setText(address);
					break;
				case BEIZHU_TYPE:
					tvRemarks.setText(content);
					break;
				default:
					break;
				}
			}
		}
	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		finish();
	}

	/**
	 * Each tap selects the tapped row and deselects the other, because both `if` blocks test the
	 * same id. For example, a tap on the senior row sends the first block to its `else`, hiding
	 * the chief views, while the second block shows the senior views and sets `orderLevel` to 1
	 * and `money` to `seniorMoney`.
	 */
	private class MyOnclickListener implements View.OnClickListener {
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			final int mID = v.getId();

			if (mID == R.id.ly_chief) {
				if (chiefSelected == false) {
					tvChief.setBackgroundResource(R.drawable.level_sel);
					chiefSelected = true;
					tvServiceMoney2.setVisibility(View.VISIBLE);
					tvBookingTotal.setVisibility(View.VISIBLE);
					orderLevel = 2;
					money = Double.valueOf(chiefMoney);
				} else {
					tvChief.setBackgroundResource(R.drawable.level_sel);
					chiefSelected = true;
					tvServiceMoney2.setVisibility(View.VISIBLE);
					tvBookingTotal.setVisibility(View.VISIBLE);
					orderLevel = 2;
					money = Double.valueOf(chiefMoney);
				}
			} else {
				tvChief.setBackgroundResource(R.drawable.level_nor);
				chiefSelected = false;
				tvServiceMoney2.setVisibility(View.GONE);
				tvBookingTotal.setVisibility(View.GONE);
			}
			if (mID == R.id.ly_senior) {
				if (seniorSelected == false) {
					tvSenior.setBackgroundResource(R.drawable.level_sel);
					seniorSelected = true;
					tvServiceMoney.setVisibility(View.VISIBLE);
					tvBookingTotal2.setVisibility(View.VISIBLE);
					orderLevel = 1;
					money = Double.valueOf(seniorMoney);
				} else {
					tvSenior.setBackgroundResource(R.drawable.level_sel);
					seniorSelected = true;
					tvServiceMoney.setVisibility(View.VISIBLE);
					tvBookingTotal2.setVisibility(View.VISIBLE);
					orderLevel = 1;
					money = Double.valueOf(seniorMoney);
				}
			} else {
				tvSenior.setBackgroundResource(R.drawable.level_nor);
				seniorSelected = false;
				tvServiceMoney.setVisibility(View.GONE);
				tvBookingTotal2.setVisibility(View.GONE);
			}
			System.out.println("首席" + chiefSelected);
			System.out.println("资深" + seniorSelected);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Address priority: a picked `addressId` overrides the default. With default 5 and
			// picked 9, 9 is sent; with no pick, 5 is sent; if both are 0, the toast stops the
			// submit.
			if(defaultAddress != null && defaultAddress.isResultSuccess()){
				selectedAddressId = defaultAddress.getDatas().getAddressId();	
			}
			if (addressId != 0) {
				selectedAddressId = addressId;
			}
			if (selectedAddressId == 0) {
				Utils.toast(this, "请选择服务地址");
				return;
			}
			if (time == null) {
				Utils.toast(this, "请选择服务时间");
				return;
			}
			// The order is posted only when the profile's city name equals the city of the chosen
			// address, which the default-address callback or the picker set.
			String cityName = mAppProfile.getJuLiCityName();
			if(cityName.equals(city)){
				subMitOrder();
			}else{
				Utils.toast(this, "服务地址过远");
			}
			
			break;
		case R.id.tv_remarks:
			goRemarks();
			break;
		case R.id.ly_go_address:
			goAddress();
			break;
		case R.id.tv_booking_service_time:
			goTime();
			break;
		case R.id.ly_prompt:
			// The dialog's left button calls `signOutTwo` on the application and then closes the
			// dialog; the right button only closes it.
			final DeleteDialog dialog = new DeleteDialog(BookingActivity.this);
			String content = "系统将根据您的信息为您分配最优秀的催乳师。如需要自选催乳师，请使用"+"\""+"催乳师模块"+"\""+"。";
			dialog.initUI(content,"去催乳师", "我知道了");
			dialog.setOnDialogClickListener(new DeleteDialog.onClickDialogListener() {
				@Override
				public void onClickRightButton() {
					dialog.closeDialog();
				}

				@Override
				public void onClickLeftButton() {
					((YNApplication) getApplication()).signOutTwo(BookingActivity.this);
					dialog.closeDialog();
				}
			});
			dialog.showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the current level so the time picker receives it; the chosen time returns under
	 * `SERVICE_TIME_TYPE`.
	 */
	private void goTime(){
		Intent intent = new Intent();
		intent.putExtra("level", orderLevel);
		intent.setClass(this, ServiceTimeActivity.class);
		startActivityForResult(intent, SERVICE_TIME_TYPE);
	}
	/**
	 * The result returns under `ADDRESS_TYPE` with the name, phone, address, id and city keys read
	 * in `onActivityResult`.
	 */
	private void goAddress(){
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.setClass(this, AddressManagementActivity.class);
		startActivityForResult(intent, ADDRESS_TYPE);
	}
	private void goRemarks(){
		String remark = tvRemarks.getText().toString();
		// The view's placeholder text is turned into an empty string, so the editor opens blank
		// instead of pre-filled with the placeholder.
		if(remark.equals("备注")){
			remark = "";
		}
		Intent intent = new Intent();
		intent.putExtra("name", remark);
		intent.setClass(this, EditContentActivity.class);
		startActivityForResult(intent, BEIZHU_TYPE);
	}
	private String beizhu;
	/**
	 * Relies on `selectedAddressId`, `time` and `money` being set by the submit checks in
	 * `onClick`, so it must be called only from there.
	 */
	private void subMitOrder(){
		beizhu = tvRemarks.getText().toString();
		// Placeholder remarks are sent as null rather than as the placeholder text;
		// `goConfirmOrder` forwards the same value.
		if(beizhu.equals("备注")){
			System.out.println("判断+++++++++=");
			beizhu = null;
		}
		System.out.println("地址ID的值" + selectedAddressId);
		// The dialog is dismissed in every branch of the `order` callback.
		getDialogHelper().showProgressDialog("提交订单中...", false);
		
		System.out.println("城市id__________________________"+mAppProfile.getCityID());
		HttpEngine.getInstance().enqueue(
				API.newOrderPreservation2(mAppProfile
						.getServiceID(), selectedAddressId,
						time, beizhu, 1, orderLevel,mAppProfile.getCityID(), 
						money,mAppProfile.getUserID()), order);
	}
	private RequestCallback<NewOrderResult> order = new RequestCallback<NewOrderResult>() {
		@Override
		public NewOrderResult onResponseInBackground(
				String response, Object userObject)
				throws Exception {
			System.out.println("项目详情" + response);
			return Json.parse(response,
					NewOrderResult.class);
		}

		@Override
		public void onResult(NewOrderResult result,
				Object userObject) {
			if (result != null
					&& result.isResultSuccess()) {
				getDialogHelper()
						.dismissProgressDialog();
				// Kept so that `goConfirmOrder` can read the order id returned by the server.
				datas = result;
				goConfirmOrder();
			} else {
				Utils.toastResponseBad(
						BookingActivity.this,
						result);
				getDialogHelper()
						.dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(IOException e,
				Object userObject) {
			getDialogHelper().dismissProgressDialog();
		}
	};
	
	/**
	 * Forwards the collected booking values plus the server's order id; `money` goes as a `Double`
	 * extra and `orderlevel` as an int.
	 */
	private void goConfirmOrder(){
		Intent intent = new Intent();
		intent.putExtra("addressname",name);
		intent.putExtra("addressphone",phone);
		intent.putExtra("address",address);
		intent.putExtra("servicetime", time);
		intent.putExtra("remarks", beizhu);
		intent.putExtra("servicename", serviceName);
		intent.putExtra("money", money);
		intent.putExtra("orderlevel", orderLevel);
		intent.putExtra("orderid", datas.getOrderId());
		intent.setClass(this, ConfirmOrderActivity.class);
		startActivity(intent);
	}
}
