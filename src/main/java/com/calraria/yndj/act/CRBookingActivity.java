/*
 * Collects a booking for one service and sends it to the server as a new order. onCreate reads the
 * service details from the launching Intent, binds the views, posts a message so the handler fills
 * them in, and requests the user's default address. The time, address and remark are picked on
 * child screens started for a result. onActivityResult copies their extras into fields that the
 * submit click later reads. On submit the address, time and city are checked in that order, the
 * order is enqueued, and a successful response opens the order's detail page.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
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

/**
 * 下单预约
 */
public class CRBookingActivity extends BaseNavActivity implements View.OnClickListener {

	private RelativeLayout ryAddress;
	private TextView tvBookingServiceTime;
	private TextView tvRemarks;
	private TextView tvAddressName;
	private TextView tvAddressPhone;
	private TextView tvAddress_;
	private ImageView img;
	private TextView tvServiceName;
	private TextView tvGdName;
	private TextView tvProlactindLevel;
	private TextView tvServiceTime;
	private TextView tvMoney;
	private TextView tvCRBookingTotal;
	private AppProfile mAppProfile;
	private Double money;
	private int level;
	private String gdName;
	private String imgURL;
	private String serviceName;// 服务名字
	private String serviceTime;// 服务时间
	/**
	 * Stays null until a time comes back from the time screen; submit refuses to proceed while it
	 * is null.
	 */
	private String time = null;
	private DefaultAddressResult defaultAddressResult;
	private NewOrderResult orderResult;

	private int gdId;

	private int serviceId; // 服务项目ID
	private int addressId;
	/**
	 * Worked out on each submit click: the default address id first, replaced by addressId when
	 * that is nonzero, so an address picked on the address screen wins over the default.
	 */
	private int orderAddressId;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which view to refresh.
	 */
	public static final int SERVICE_TIME_TYPE = 10086;
	public static final int ADDRESS_TYPE = 10087;
	public static final int BEIZHU_TYPE = 10088;

	/**
	 * Filled from the default address response or from an address screen result, and compared with
	 * the profile's city name before an order may be sent.
	 */
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crbooking);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle(R.string.act_title_booking);
		mAppProfile = AppProfile.getInstance(this);
		// getValue must run before update, because setUI displays the fields it fills; initView
		// must also come first so the views exist when the handler runs.
		getValue();
		initView();
		update();
		getAddress();// 获取默认地址

	}

	// 控件初始化
	private void initView() {
		tvBookingServiceTime = (TextView) findView(R.id.tv_booking_service_time);// 预约服务时间
		ryAddress = (RelativeLayout) findView(R.id.ry_address);// 服务地址布局
		tvAddressName = (TextView) findView(R.id.tv_address_name);
		tvAddressPhone = (TextView) findView(R.id.tv_address_phone);
		tvAddress_ = (TextView) findView(R.id.tv_address_);
		tvRemarks = (TextView) findView(R.id.tv_remarks);// 备注

		img = (ImageView) findView(R.id.img_head_portrait);
		tvServiceName = (TextView) findView(R.id.tv_service_name);
		tvGdName = (TextView) findView(R.id.tv_gd_name);
		tvProlactindLevel = (TextView) findView(R.id.tv_prolactind_level);
		tvServiceTime = (TextView) findView(R.id.tv_service_time);
		tvMoney = (TextView) findView(R.id.tv_money);
		tvCRBookingTotal = (TextView) findView(R.id.tv_booking_total);

		tvRemarks.setOnClickListener(this);
		tvBookingServiceTime.setOnClickListener(this);
		findView(R.id.ly_go_address).setOnClickListener(this);
		findView(R.id.btn_submit).setOnClickListener(this);

	}

	private void getValue() {
		Intent intent = getIntent();
		serviceName = intent.getStringExtra("servicename");
		serviceTime = intent.getStringExtra("time");
		imgURL = intent.getStringExtra("URL");
		gdName = intent.getStringExtra("name");
		// Missing extras default to 0; money is a Double, so a value of 128 later displays as
		// "128.0元".
		money = intent.getDoubleExtra("money", 0);
		level = intent.getIntExtra("level", 0);
		gdId = intent.getIntExtra("gdid", 0);
		serviceId = intent.getIntExtra("serviceid", 0);
		System.out.println("serviceID________" + serviceId);
	}

	private void update() {
		// The thread only posts a message; handleMessage runs on the thread that created the
		// Handler (here the main thread), so setUI touches the views after onCreate has returned.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}.start();
	}

	// 获取默认地址
	private void getAddress() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		// The response is handled by addressCallback, which also dismisses this dialog.
		HttpEngine.getInstance().enqueue(API.getAddress(mAppProfile.getUserID()), addressCallback);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setUI();
				break;
			}

		}
	};

	// 刷新UI
	private void setUI() {
		ImageUtility.loadImage(this.img, imgURL);
		tvServiceName.setText(serviceName);
		tvGdName.setText(gdName);
		// Only levels 1 and 2 set a label; any other value leaves the text from the layout.
		if (level == 1) {
			tvProlactindLevel.setText("资深");
		}
		if (level == 2) {
			tvProlactindLevel.setText("首席");
		}
		// For example a "time" extra of "60" shows "60分钟"; if the extra was absent the text
		// becomes "null分钟".
		tvServiceTime.setText(serviceTime + "分钟");
		tvMoney.setText(money + "元");
		tvCRBookingTotal.setText(money + "元");

	}

	/**
	 * 获取其他页面传回的数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("_________");
		// Cancelled results are ignored, so earlier selections are kept.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// instanceof is false for null, so each field is overwritten only when the
					// returned bundle holds that key as a string; keys are read whatever screen
					// sent them.
					if (bundle.getString("time") instanceof String) {
						time = bundle.getString("time");
					}

					if (bundle.getString("addressname") instanceof String) {
						name = bundle.getString("addressname");
					}
					if (bundle.getString("addressphone") instanceof String) {
						phone = bundle.getString("addressphone");
					}
					if (bundle.getString("address") instanceof String) {
						address = bundle.getString("address");
					}
					if (bundle.getString("addressid") instanceof String) {
						// The id arrives as a string; a non-numeric value makes Integer.valueOf
						// throw NumberFormatException.
						addressId = Integer.valueOf(bundle.getString("addressid"));
					}
					if (bundle.getString("content") instanceof String) {
						content = bundle.getString("content");
					}
					if (bundle.getString("city") instanceof String) {
						city = bundle.getString("city");
					}
					System.out.println("00000000000000" + city);
				}
			}
			switch (requestCode) {
			case SERVICE_TIME_TYPE:
				tvBookingServiceTime.setText(time);
				break;
			case ADDRESS_TYPE:
				// Shown even if the default address response hid the block because the user had no
				// default.
				ryAddress.setVisibility(View.VISIBLE);
				tvAddressName.setText(name);
				tvAddressPhone.setText(phone);
				tvAddress_.setText(address);
				break;
			case BEIZHU_TYPE:
				tvRemarks.setText(content);
				break;
			}
		}
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_remarks:
			goRemarks();
			break;
		case R.id.ly_go_address:
			goAddress();
			break;
		case R.id.tv_booking_service_time:
			goTime();
			break;
		case R.id.btn_submit:
			if (defaultAddressResult != null && defaultAddressResult.isResultSuccess()) {
				orderAddressId = defaultAddressResult.getDatas().getAddressId();
			}
			if (addressId != 0) {
				orderAddressId = addressId;
			}

			// Checks run in order: address, then time, then the city match; only the first failing
			// one is shown.
			if (orderAddressId == 0) {
				Utils.toast(this, "请选择服务地址");
			} else if (time == null) {
				Utils.toast(this, "请选择服务时间");
			} else {
				String cityName = mAppProfile.getJuLiCityName();
				// A null city (no address loaded or picked) never equals the profile city, so it
				// is reported as too far.
				if (cityName.equals(city)) {
					subMitOrder();
				} else {
					Utils.toast(this, "服务地址过远");
				}

			}

			break;
		}

	}

	// 跳转到服务时间选择页面
	private void goTime() {
		Intent intent = new Intent();
		intent.putExtra("gdId", gdId);
		intent.setClass(this, ServiceTimeActivity.class);
		startActivityForResult(intent, SERVICE_TIME_TYPE);
	}

	// 跳转到地址管理
	private void goAddress() {
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.setClass(this, AddressManagementActivity.class);
		startActivityForResult(intent, ADDRESS_TYPE);
	}

	// 跳转到备注
	private void goRemarks() {
		String remark = tvRemarks.getText().toString();
		// The placeholder text "备注" counts as an empty remark, so the edit screen opens blank.
		if (remark.equals("备注")) {
			remark = "";
		}
		Intent intent = new Intent();
		intent.putExtra("name", remark);
		intent.setClass(this, EditContentActivity.class);
		startActivityForResult(intent, BEIZHU_TYPE);
	}

	/**
	 * Shared by addressCallback and onActivityResult; whichever ran last decides what the address
	 * block shows.
	 */
	String name = null;
	String phone = null;
	String address = null;
	String content = null;

	// 获取缺省地址
	private RequestCallback<DefaultAddressResult> addressCallback = new RequestCallback<DefaultAddressResult>() {

		@Override
		public DefaultAddressResult onResponseInBackground(String respBody, Object requestTag) throws Exception {
			System.out.println("默认地址——————————————————" + respBody);
			return Json.parse(respBody, DefaultAddressResult.class);
		}

		@Override
		public void onResult(DefaultAddressResult result, Object requestTag) {

			if (result == null || !result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(CRBookingActivity.this, result);
				return;
			}
			getDialogHelper().dismissProgressDialog();
			defaultAddressResult = result;
			// 判断服务地址中的ID是否为0，为0用户无默认地址，将布局隐藏，不为零，用户有默认地址，显示默认地址
			if (defaultAddressResult.getDatas().getAddressId() == 0) {
				ryAddress.setVisibility(View.GONE);
			} else {
				ryAddress.setVisibility(View.VISIBLE);
				tvAddressName.setText(defaultAddressResult.getDatas().getName());
				name = defaultAddressResult.getDatas().getName();
				tvAddressPhone.setText(defaultAddressResult.getDatas().getMobileNo());
				phone = defaultAddressResult.getDatas().getMobileNo();
				// Street and address are joined with no separator.
				tvAddress_.setText(defaultAddressResult.getDatas().getStreet() + defaultAddressResult.getDatas().getAddress());
				address = defaultAddressResult.getDatas().getStreet() + defaultAddressResult.getDatas().getAddress();
				// Only this branch sets city, so with no default address the city stays null until
				// one is picked.
				city = defaultAddressResult.getDatas().getCity();
				System.out.println("chenghsiming" + city);
			}
		}

		@Override
		public void onFailure(IOException ioe, Object requestTag) {
			getDialogHelper().dismissProgressDialog();
		}

	};

	// 提交下单
	private void subMitOrder() {
		// The placeholder is sent as a null remark rather than as text.
		beizhu = tvRemarks.getText().toString();// 备注
		if (beizhu.equals("备注")) {
			System.out.println("判断+++++++++=");
			beizhu = null;
		}
		System.out.println("地址ID的值" + orderAddressId);
		getDialogHelper().showProgressDialog("订单提交中...", false);
		HttpEngine.getInstance().enqueue(
				API.newOrderPreservation(serviceId, orderAddressId, time, beizhu, gdId, 2, level, mAppProfile.getCityID(), money, mAppProfile.getUserID()),
				orderCallback);
	}

	// 跳转到订单详情

	private void goOrderDetails() {
		Intent intent = new Intent();
		// The id comes from the successful response stored just before this call.
		intent.putExtra("orderid", orderResult.getOrderId());
		intent.setClass(this, OrderDetailsActivity.class);
		startActivity(intent);
	}

	private String beizhu;
	private RequestCallback<NewOrderResult> orderCallback = new RequestCallback<NewOrderResult>() {
		@Override
		public NewOrderResult onResponseInBackground(String respBody, Object requestTag) throws Exception {
			System.out.println("项目详情" + respBody);
			return Json.parse(respBody, NewOrderResult.class);
		}

		@Override
		public void onResult(NewOrderResult result, Object requestTag) {
			if (result == null || !result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				// The page stays open with the server's message, so the user can submit again.
				Utils.toastResponseBad(CRBookingActivity.this, result);
				return;
			}
			getDialogHelper().dismissProgressDialog();
			orderResult = result;
			// The booking page is not finished, so it stays under the detail page.
			goOrderDetails();
		}

		@Override
		public void onFailure(IOException ioe, Object requestTag) {
			// Covers network errors, where no parsed result exists.
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(CRBookingActivity.this);
		}

	};
}
