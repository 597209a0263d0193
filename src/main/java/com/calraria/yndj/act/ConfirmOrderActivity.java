/*
 * Shows one existing order and takes the user through coupon choice and payment, with a 15-minute
 * countdown that closes the screen when it runs out. onCreate reads the order id from the intent
 * and sends two requests: order details, whose callback fills the views through setValue and
 * starts the countdown, and the coupon count, which decides whether the coupon screen may open. A
 * Timer posts message 0 once a second to the shared handler, which redraws the remaining time; the
 * same handler receives SDK_PAY_FLAG results from ExternalPartner. onActivityResult takes the
 * chosen coupon and recomputes payMoney, which is sent with couponMoney when the pay button is
 * pressed.
 */
package com.calraria.yndj.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.calraria.yndj.R;
import com.calraria.yndj.alipay.ExternalPartner;
import com.calraria.yndj.alipay.PayResult;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.NumberResult;
import com.calraria.yndj.json.OrderDetailsResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.utils.TimeUtil;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ConfirmOrderActivity extends BaseNavActivity implements
		View.OnClickListener, OnGetGeoCoderResultListener {
	private ImageView imgCheckboxAlipay, imgCheckboxWeixin, imgIconfirm;
	private TextView tvServiceName, tvConfirmGrade, tvConfirmMoney, tvName,
			tvPhone, tvAddress, tvTime, tvRemarks, tvPrice2, tvPrice,
			tvSurplusTime;

	private LinearLayout lyJishi, lyZhifu;
	ExternalPartner externalPartner;
	OrderDetailsResult datas;
	int couponNum;

	/**
	 * Holds null until the order details arrive, then the order price; a coupon can replace it
	 * with a discounted amount of at least 0.01.
	 */
	String payMoney;//付款金额
	String price;//优惠价格
	String couponMoney = "0";//优惠劵的面额

	private AppProfile mAppProfile;

	private int orderId;

	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Request code for UseDiscountActivity, matched in onActivityResult.
	 */
	public static final int DISCOUNT_TYPE = 10086;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle(R.string.act_title_order);
		mAppProfile = AppProfile.getInstance(this);
		initView();
		getValue();
		getServiceItems();
		getNumber();
	}

	private void getServiceItems() {
		// Both startup requests show the same progress dialog, and each callback dismisses it on
		// every outcome.
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(API.getOrderDetails(orderId),
				information);
	}

	// 获取优惠券数量
	private void getNumber() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(API.getCount(mAppProfile.getUserID()),
				number);
	}

	// 获取页面值
	private void getValue() {
		// With no extra the id is 0, and the details request is sent for order 0.
		orderId = getIntent().getIntExtra("orderid", 0);
	}

	private void initView() {

		tvName = (TextView) findView(R.id.tv_name);
		tvPhone = (TextView) findView(R.id.tv_phone);
		tvAddress = (TextView) findView(R.id.tv_address);
		tvTime = (TextView) findView(R.id.tv_time);
		tvRemarks = (TextView) findView(R.id.tv_remarks);
		imgIconfirm = (ImageView) findView(R.id.img_iconfirm);
		tvServiceName = (TextView) findView(R.id.tv_confirm_service_name);
		tvConfirmGrade = (TextView) findView(R.id.tv_confirm_grade);
		tvConfirmMoney = (TextView) findView(R.id.tv_confirm_money);
		imgCheckboxAlipay = (ImageView) findView(R.id.img_checkbox_alipay);
		imgCheckboxWeixin = (ImageView) findView(R.id.img_checkbox_weixin);
		tvPrice = (TextView) findView(R.id.tv_price);
		lyZhifu = (LinearLayout) findView(R.id.ly_zhifu);
		tvPrice2 = (TextView) findView(R.id.tv_price2);
		lyJishi = (LinearLayout) findView(R.id.ly_jishi);
		tvSurplusTime = (TextView) findView(R.id.tv_surplus_time);

		findView(R.id.ly_discount).setOnClickListener(this);
		findView(R.id.btn_payment).setOnClickListener(this);
		// 相应点击的实现
		MyOnclickListener mOnclickListener = new MyOnclickListener();

		imgCheckboxAlipay.setOnClickListener(mOnclickListener);
		imgCheckboxWeixin.setOnClickListener(mOnclickListener);
	}

	private void setValue() {
		lyZhifu.setVisibility(View.VISIBLE);
		tvName.setText(datas.getOrder().getName());
		tvPhone.setText(datas.getOrder().getMobileNo());
		tvAddress.setText(datas.getOrder().getAddress());
		tvTime.setText(datas.getOrder().getServiceTime());
		tvRemarks.setText(datas.getOrder().getRemark());

		tvServiceName.setText(datas.getService().getName());

		// A level of 0 on getGd means the grade comes from the order's own level; a value of 1 or
		// 2 picks the label, and any other value leaves the text as it is in the layout.
		if (datas.getGd().getLevel() == 0) {
			if (datas.getOrder().getOrderLevel() == 1) {
				tvConfirmGrade.setText("资深");

			}
			if (datas.getOrder().getOrderLevel() == 2) {
				tvConfirmGrade.setText("首席");
			}
		} else {
			if (datas.getGd().getLevel() == 1) {
				tvConfirmGrade.setText("资深");
			}
			if (datas.getGd().getLevel() == 2) {
				tvConfirmGrade.setText("首席");

			}
		}

		tvConfirmMoney.setText("￥" + datas.getOrder().getOrderPrice());

		tvPrice.setText(String.valueOf(datas.getOrder().getOrderPrice()) + "元");

		ImageUtility.loadImage(imgIconfirm, mAppProfile.getCuiRuImgURL(),
				R.drawable.service_picture);
		// The full price is the default amount until onActivityResult applies a coupon.
		payMoney = String.valueOf(datas.getOrder().getOrderPrice());
		lyJishi.setVisibility(View.VISIBLE);
		calculationTime();
	}

	// 倒计时计算
	private void calculationTime() {
		// 当前时间转换时间格式
		String currentTime = TimeUtil.currentLocalTimeString(datas.getOrder()
				.getCurrentTime());
		System.out.println("当前时间data1" + currentTime);
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long between = 0;
		try {
			Date begin = dfs.parse(datas.getOrder().getCreateTime());
			Date end = dfs.parse(currentTime);
			between = (end.getTime() - begin.getTime());// 得到两者的毫秒数
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		long day = between / (24 * 60 * 60 * 1000);
		long hour = (between / (60 * 60 * 1000) - day * 24);
		long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long ss = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		System.out.println("" + day + "天" + hour + "小时" + min + "分" + ss + "秒");

		// The timer starts only for orders created less than 15 minutes ago; older orders get no
		// countdown and tvSurplusTime keeps its layout text.
		if (day <= 0 && hour <= 0) {
			if (min < 15) {
				// Remaining time is 15:00 minus the elapsed time, kept as endMin and endSs, where
				// endSs may be 60. Example: 3 min 20 s elapsed gives endMin 11 and endSs 40, and
				// the first tick shows "11:39".
				endMin = 15 - (1 + min);
				endSs = 60 - ss;
				System.out.println("cc" + endMin);
				System.out.println("ii" + endSs);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// The task runs on the Timer's own thread, so it only posts a message and
						// lets the handler change the views on the main thread.
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				};
				timer = new Timer();
				// With no delay, the first tick fires at once and the screen shows a value right
				// away.
				timer.schedule(timerTask, 0, 1000);
			}
		}

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 倒计时功能
			case 0:
				// Each tick takes one second off. When endSs is 0 it wraps to 59 and endMin drops
				// by one. At 0:00 the order counts as closed.
				if (endMin == 0) {
					if (endSs == 0) {
						tvSurplusTime.setText("交易已关闭");
						// 停止计时器
						String name = Utils.getTopActivityName(ConfirmOrderActivity.this);
						// The screen moves to OrderActivity only when this activity is in front.
						// Otherwise the timer is simply stopped.
						if (name.equals("ConfirmOrderActivity")) {
							System.out.println("actiity____" + name);
							Intent intent = new Intent();
							intent.putExtra("cc", 1);
							intent.setClass(ConfirmOrderActivity.this,
									OrderActivity.class);
							startActivity(intent);
							finish();
						}
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (timerTask != null) {
							timerTask = null;
						}

					} else {
						endSs--;
						if (endSs >= 10) {
							// endMin is below 10 here because it is 0, so a single leading zero
							// pads it.
							tvSurplusTime.setText("0" + endMin + ":" + endSs);
						} else {
							tvSurplusTime.setText("0" + endMin + ":0" + endSs);
						}

					}

				} else {
					if (endSs == 0) {
						endSs = 59;
						endMin = endMin - 1;
						if (endMin >= 10) {
							tvSurplusTime.setText(endMin + ":" + endSs);
						} else {
							tvSurplusTime.setText("0" + endMin + ":" + endSs);
						}
					} else {
						endSs--;
						if (endSs >= 10) {
							if (endMin >= 10) {
								tvSurplusTime.setText(endMin + ":" + endSs);
							} else {

								tvSurplusTime.setText("0" + endMin + ":"
										+ endSs);
							}

						} else {
							if (endMin >= 10) {
								tvSurplusTime.setText(endMin + ":0" + endSs);
							} else {

								tvSurplusTime.setText("0" + endMin + ":0"
										+ endSs);
							}
						}

					}
				}

				break;
			// ExternalPartner delivers the payment result here as a String in msg.obj. Its status
			// decides between the completion screen and a toast.
			case SDK_PAY_FLAG:
				getDialogHelper().dismissProgressDialog();
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ConfirmOrderActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// The order id is passed on so that CompleteOrderActivity can show the same
					// order.
					intent.putExtra("orderid", orderId);
					intent.setClass(ConfirmOrderActivity.this,
							CompleteOrderActivity.class);
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ConfirmOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(ConfirmOrderActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}

				break;
			default:
				break;
			}

		}
	};
	// 定时器
	Timer timer;
	// 定时任务
	TimerTask timerTask;
	// 剩余分钟与秒数
	long endMin = -1;
	long endSs = -1;

	private RequestCallback<OrderDetailsResult> information = new RequestCallback<OrderDetailsResult>() {

		@Override
		public OrderDetailsResult onResponseInBackground(String resp,
				Object reqId) throws Exception {
			System.out.println("订单详情" + resp);
			return Json.parse(resp, OrderDetailsResult.class);
		}

		@Override
		public void onResult(OrderDetailsResult result, Object reqId) {
			// A successful response is kept in datas, which onActivityResult later needs, before
			// setValue fills the views.
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				setValue();

			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(ConfirmOrderActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(ConfirmOrderActivity.this);
		}
	};

	@SuppressLint("UseValueOf")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("_________");
		// Coupon results that arrive before the order details are ignored, because the discount is
		// worked out from the order price.
		if (resultCode == Activity.RESULT_OK && datas != null) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (bundle.getString("price") instanceof String) {
						price = bundle.getString("price");
					}
					if (bundle.getString("couponmoney") instanceof String) {
						couponMoney = bundle.getString("couponmoney");
					}
				}

			}
			switch (requestCode) {
			case DISCOUNT_TYPE:
				tvPrice2.setText("立减" + price + "元");
				if (price != null) {
					// 保留2位小数
					DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

					double money1 = datas.getOrder().getOrderPrice();

					double money2 = Double.parseDouble(price);

					// Rounding to two decimals removes floating-point noise. Example: 100 minus
					// "33.33" gives 66.67, and payMoney becomes "66.67".
					double money3 = Double.valueOf(df
							.format((money1 - money2)));
					System.out.println("money1" + money1 + "money2" + money2
							+ "money3" + money3);
					if (money3 > 0) {
						payMoney = String.valueOf(money3);
					} else if (money3 == 0) {
						payMoney = "0.01";
					} else if (money3 < 0) {
						payMoney = "0.01";
					}
					tvPrice.setText(payMoney + "元");
				} else {
					// With no discount value, the payable amount goes back to the full order
					// price.
					payMoney = String.valueOf(datas.getOrder().getOrderPrice());
					tvPrice.setText(payMoney + "元");
				}

				System.out.println("优惠价格" + price);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取优惠券数量
	 */
	private RequestCallback<NumberResult> number = new RequestCallback<NumberResult>() {

		@Override
		public NumberResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			System.out.println("优惠卷数量详情" + resp);
			return Json.parse(resp, NumberResult.class);
		}

		@Override
		public void onResult(NumberResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				// couponNum decides in onClick whether the coupon screen may open. After a failed
				// request it keeps its default of 0.
				couponNum = result.getCouponNum();
				if (result.getCouponNum() == 0) {
					tvPrice2.setText("暂无优惠劵");
				}

			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(ConfirmOrderActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
		}
	};

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payment:

			// leixing "1" starts payment through ExternalPartner with the current payMoney and
			// couponMoney, and the handler receives the result as SDK_PAY_FLAG. leixing "2" only
			// shows a toast.
			if (leixing.equals("1")) {
				String s = String.valueOf(orderId);
				System.out.println("订单号" + s);
				getDialogHelper().showProgressDialog("正在加载中...", false);
				System.out.println("qian_______________" + payMoney);
				System.out.println("body" + couponMoney);
				ExternalPartner.getInstance(this, "普通商品",
						s, handler, payMoney, couponMoney).doOrder();
			}
			if (leixing.equals("2")) {
				Toast.makeText(ConfirmOrderActivity.this, "暂不支持",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ly_discount:
			if (couponNum == 0) {
				Toast.makeText(ConfirmOrderActivity.this, "暂无优惠券",
						Toast.LENGTH_SHORT).show();
			} else {
				goDiscount();
			}
			break;
		default:
			break;
		}
	}

	private void goDiscount() {
		Intent intent = new Intent();
		intent.setClass(ConfirmOrderActivity.this, UseDiscountActivity.class);
		// The chosen coupon comes back through onActivityResult with request code DISCOUNT_TYPE.
		startActivityForResult(intent, DISCOUNT_TYPE);

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

	}

	/**
	 * Payment method, "1" or "2", set by MyOnclickListener and read by onClick when paying.
	 */
	private String leixing = "1";
	/**
	 * These flags only pick between branches that end in the same images and leixing, so they
	 * never change the outcome of a click.
	 */
	private boolean mainlistview1 = true;
	private boolean mainlistview2 = false;

	private class MyOnclickListener implements android.view.View.OnClickListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			// Both blocks run on every click. Tapping the Alipay image always ends with leixing
			// "1" and that image checked, and tapping the other image always ends with "2".
			// Example: a tap on img_checkbox_weixin sets "2" in the first block, and the second
			// block's else branch keeps "2".
			int mID = v.getId();

			if (mID != R.id.img_checkbox_alipay) {

				imgCheckboxWeixin.setImageResource(R.drawable.check_icon);
				imgCheckboxAlipay.setImageResource(R.drawable.chose_icon);
				leixing = "2";
				mainlistview1 = false;

			} else {
				if (!mainlistview1) {
					imgCheckboxAlipay.setImageResource(R.drawable.check_icon);
					imgCheckboxWeixin.setImageResource(R.drawable.chose_icon);
					leixing = "1";
					mainlistview1 = true;
				} else {
					imgCheckboxAlipay.setImageResource(R.drawable.check_icon);
					imgCheckboxWeixin.setImageResource(R.drawable.chose_icon);
					leixing = "1";
					mainlistview1 = false;
				}
			}
			if (mID != R.id.img_checkbox_weixin) {

				imgCheckboxAlipay.setImageResource(R.drawable.check_icon);
				imgCheckboxWeixin.setImageResource(R.drawable.chose_icon);
				leixing = "1";
				mainlistview2 = false;

			} else {
				if (!mainlistview2) {
					imgCheckboxWeixin.setImageResource(R.drawable.check_icon);
					imgCheckboxAlipay.setImageResource(R.drawable.chose_icon);
					leixing = "2";
					mainlistview2 = true;
				} else {
					imgCheckboxWeixin.setImageResource(R.drawable.check_icon);
					imgCheckboxAlipay.setImageResource(R.drawable.chose_icon);
					leixing = "2";
					mainlistview2 = false;
				}
			}

		}
	}
}
