/*
 * Shows one order's details, drives its payment, coupon and cancel actions, and runs a 15-minute
 * payment countdown. onCreate reads the order id from the Intent, binds views, then fires two
 * requests. The order-details callback maps the pay, order and evaluation status to a type code
 * and calls setUI, which toggles sections and highlights progress steps before updateUI fills the
 * text; the coupon-count callback stores couponNum. The coupon screen returns a discount through
 * onActivityResult, which recomputes payMoney, and the pay button hands payMoney and couponMoney
 * to ExternalPartner. A Timer posts a message every second to handler, which updates the countdown
 * on the main thread and also receives SDK_PAY_FLAG payment results.
 */
package com.calraria.yndj.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.alipay.ExternalPartner;
import com.calraria.yndj.alipay.PayResult;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.DeleteDialog;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.NumberResult;
import com.calraria.yndj.json.OrderDetailsResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.net.RequestEntity;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.simcpux.MD5;

/**
 * 订单详情
 * 
 */
public class OrderDetailsActivity extends BaseNavActivity implements
		View.OnClickListener {

	/**订单号**/
	private int orderId;
	/**
	 * 用户权限标识 =2，注销需要返回主页
	 */
	private int sign;
	/**
	 * Screen layout code chosen in the details callback, from 1 to 9; it stays 0 until a response
	 * matches one of the status rules, and setUI branches on it.
	 */
	private int type;
	/**
	 * Read from the "typetwo" extra; the value 11 makes a successful payment return result "333"
	 * to the caller instead of opening CompleteOrderActivity.
	 */
	private int typetwo;

	/** 支付宝 */
	private static final int SDK_PAY_FLAG = 1;
	/**优惠券数量*/
	int couponNum;

	/**
	 * Last successful order-details response; null until it arrives, which onActivityResult checks
	 * before applying a coupon.
	 */
	private OrderDetailsResult datas;

	/**基础信息*/
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvTime;
	private TextView tvRemarks;
	private TextView tv_ordernumber;
	private TextView tv_ordertime;
	/**动态界面*/
	private ImageView img_order;
	private ImageView img_pay;
	private ImageView img_hand;
	private ImageView img_building;
	private ImageView img_star;
	private TextView tv_order;
	private TextView tv_pay;
	private TextView tv_hand;
	private TextView tv_building;
	private TextView tv_star;
	private LinearLayout dingdanzhuangtai;

	/**服务****************************/
	private ImageView imgIconfirm;
	/**服务名称*/
	private TextView tvServiceName;
	/**工单名称*/
	private TextView tvGdName;
	/**工单级别*/
	private TextView tvProlactindLevel;
	/**环节服务时间*/
	private TextView tvServiceTime;
	/*价格*/
	private TextView tvConfirmMoney;

	private ImageView imgCheckboxAlipay;
	private ImageView imgCheckboxWeixin;

	private LinearLayout lyZhifu;
	private LinearLayout lyTotal;
	private LinearLayout lyTotal2;
	private Button btnPayment;
	private LinearLayout lyJishi;
	private TextView tvSurplusTime;
	private TextView tvPrice;
	private TextView tvPrice2;
	private AppProfile mAppProfile;
	/**
	 * Remaining minutes and seconds of the payment window; -1 means no countdown has started, so
	 * the pay button's closed check only fires once both have counted down to 0.
	 */
	long endMin = -1;
	long endSs = -1;
	/**
	 * Created only by calculationTime, and cancelled in onDestroy or when the countdown reaches
	 * zero.
	 */
	Timer timer;
	TimerTask timerTask;
	private View v_1;
	private View v_2;
	private View v_3;
	private View v_4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle(R.string.act_title_datails);
		mAppProfile  = AppProfile.getInstance(this);

		// The order id defaults to 0 when the "orderid" extra is missing, and that 0 is still sent
		// with the details request.
		Intent intent = getIntent();
		sign = intent.getIntExtra("sign", 0);
		orderId = intent.getIntExtra("orderid", 0);
		typetwo = intent.getIntExtra("typetwo",0);
		System.out.println("orderid++++++++++++++" + orderId);
		System.out.println("type++++++++++++++" + type);
		// Views are bound before the two requests start, because both callbacks write into those
		// views.
		initView();
		getServiceItems();
		getNumber();

	}

	/**
	 * Binds every field to its layout view and wires the click listeners; the Alipay and WeChat
	 * checkboxes share one MyOnclickListener instance.
	 */
	private void initView() {

		/**动态界面*/
		tv_ordernumber = (TextView) findView(R.id.tv_ordernumber);
		tv_ordertime = (TextView) findView(R.id.tv_ordertime);
		/**基础信息*/
		tvName = (TextView) findView(R.id.tv_name);
		tvPhone = (TextView) findView(R.id.tv_phone);
		tvAddress = (TextView) findView(R.id.tv_address);
		tvTime = (TextView) findView(R.id.tv_time);
		tvRemarks = (TextView) findView(R.id.tv_remarks);

		imgIconfirm = (ImageView) findView(R.id.img_iconfirm);
		tvServiceName = (TextView) findView(R.id.tv_confirm_service_name);
		tvGdName = (TextView) findView(R.id.tv_prolactind_name);
		tvProlactindLevel = (TextView) findView(R.id.tv_prolactind_level);
		tvServiceTime = (TextView) findView(R.id.tv_service_time);
		tvConfirmMoney = (TextView) findView(R.id.tv_confirm_money);

		imgCheckboxAlipay = (ImageView) findView(R.id.img_checkbox_alipay);
		imgCheckboxWeixin = (ImageView) findView(R.id.img_checkbox_weixin);
		lyZhifu = (LinearLayout) findView(R.id.ly_zhifu);
		lyTotal = (LinearLayout) findView(R.id.ly_total);
		lyTotal2= (LinearLayout) findView(R.id.ly_total2);
		btnPayment = (Button) findView(R.id.btn_payment);

		tvSurplusTime = (TextView) findView(R.id.tv_surplus_time);
		lyJishi = (LinearLayout) findView(R.id.ly_jishi);
		
		tvPrice = (TextView) findView(R.id.tv_price);
		tvPrice2 = (TextView) findView(R.id.tv_price2);
		
		
		img_order = (ImageView) findView(R.id.img_order);
		img_pay = (ImageView) findView(R.id.img_pay);
		img_hand = (ImageView) findView(R.id.img_hand);
		img_building = (ImageView) findView(R.id.img_building);
		img_star = (ImageView) findView(R.id.img_star);
		tv_order = (TextView) findView(R.id.tv_order);
		tv_pay = (TextView) findView(R.id.tv_pay);
		tv_hand = (TextView) findView(R.id.tv_hand);
		tv_building = (TextView) findView(R.id.tv_building);
		tv_star = (TextView) findView(R.id.tv_star);
		v_1 = findView(R.id.v_1);
		v_2 = findView(R.id.v_2);
		v_3 = findView(R.id.v_3);
		v_4 = findView(R.id.v_4);
		dingdanzhuangtai = (LinearLayout) findView(R.id.dingdanzhuangtai);

		findView(R.id.btn_cancel).setOnClickListener(this);
		btnPayment.setOnClickListener(this);
		findView(R.id.ly_discount).setOnClickListener(this);
	
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		imgCheckboxAlipay.setOnClickListener(mOnclickListener);
		imgCheckboxWeixin.setOnClickListener(mOnclickListener);
	}

	/**
	 * Requests the details of orderId; the information callback handles the reply and is the only
	 * path that sets datas and builds the screen.
	 */
	private void getServiceItems() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(API.getOrderDetails(orderId),
				information);
	}
	/**
	 * Requests the coupon count for the user id held in AppProfile; the number callback stores it
	 * for the discount-row click check.
	 */
	private void getNumber() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(API.getCount(mAppProfile.getUserID()),
				number);
	}
	

	/**
	 * Parses the order-details JSON and, on success, turns the order's status fields into a type
	 * code before building the UI; every path dismisses the progress dialog.
	 */
	private RequestCallback<OrderDetailsResult> information = new RequestCallback<OrderDetailsResult>() {
		@Override
		public OrderDetailsResult onResponseInBackground(String json, Object reqId)
				throws Exception {
			System.out.println("订单详情"+json);
			return Json.parse(json, OrderDetailsResult.class);
		}

		@Override
		public void onResult(OrderDetailsResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				// 根据支付状态、订单状态和评价状态确定界面类型
				if(datas.getOrder().getOrderPayStatus() == -1) {	
					type = 1;
				}else if(datas.getOrder().getOrderPayStatus() == -2){
					type = 2;
				}else if(datas.getOrder().getOrderStatus() == -1){
					type = 3;
				}else if(datas.getOrder().getOrderPayStatus() == 0 && datas.getOrder().getOrderStatus() == 0){
					type = 4;
				}else if(datas.getOrder().getOrderPayStatus() == 0 && datas.getOrder().getOrderStatus() == 1){
					type = 5;
				}else if(datas.getOrder().getOrderPayStatus() == 1 && datas.getOrder().getOrderStatus() == 0){
					// Pay status 1 with order status 0 or 1 both map to type 6.
					type = 6;
				}else if(datas.getOrder().getOrderPayStatus() == 1 && datas.getOrder().getOrderStatus() == 1){
					type = 6;
				}else if(datas.getOrder().getOrderStatus() == 2 && datas.getOrder().getOrderPayStatus() == 1){
					type = 7;
				}else if(datas.getOrder().getOrderStatus() == 3 && datas.getOrder().getOrderEvaluateStatus() == 0){
					type = 8;
				}else if(datas.getOrder().getOrderStatus() == 3 && datas.getOrder().getOrderEvaluateStatus() == 1){
					type = 9;
				}
				// If no rule matched, type keeps its previous value, which is 0 on the first load,
				// and setUI then shows the pending-payment layout.
				setUI();
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(OrderDetailsActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(OrderDetailsActivity.this);
		}
	};
	/**
	 * Stores the user's coupon count; on failure couponNum stays 0, so tapping the discount row
	 * only shows the no-coupon toast.
	 */
	private RequestCallback<NumberResult> number = new RequestCallback<NumberResult>() {
		@Override
		public NumberResult onResponseInBackground(String json, Object reqId)
				throws Exception {
			System.out.println("优惠卷数量详情"+json);
			return Json.parse(json, NumberResult.class);
		}

		@Override
		public void onResult(NumberResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				couponNum = result.getCouponNum();
				// Only the zero case changes the label; a positive count leaves tvPrice2 as it is.
				if (result.getCouponNum() == 0) {
					tvPrice2.setText("暂无优惠劵");
				}				
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(OrderDetailsActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
		}
	};

	/**
	 * Sets section visibility and step highlighting for the current type, then always ends with
	 * updateUI. Pending-payment types 0, 4 and 5 highlight only the first step and start the
	 * countdown; types 1 to 3 hide the progress strip and all payment areas; types 6 to 9 light up
	 * successively more steps and hide the payment choice.
	 */
	private void setUI(){
	
		// Type 0 also shows the countdown but, unlike types 4 and 5, leaves lyTotal2 as it is.
		if (type == 0) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			lyZhifu.setVisibility(View.VISIBLE);
			lyJishi.setVisibility(View.VISIBLE);
			lyTotal.setVisibility(View.VISIBLE);
			calculationTime();
			updateUI();
		} else if (type == 1) {
			dingdanzhuangtai.setVisibility(View.GONE);
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.GONE);
			lyTotal2.setVisibility(View.GONE);
			updateUI();
		} else if (type == 2) {
			dingdanzhuangtai.setVisibility(View.GONE);
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.GONE);
			lyTotal2.setVisibility(View.GONE);
			updateUI();
		} else if (type == 3) {
			dingdanzhuangtai.setVisibility(View.GONE);
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.GONE);
			lyTotal2.setVisibility(View.GONE);
			updateUI();
		} else if (type == 4) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources()
					.getColor(R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			lyZhifu.setVisibility(View.VISIBLE);
			lyJishi.setVisibility(View.VISIBLE);
			lyTotal.setVisibility(View.VISIBLE);
			lyTotal2.setVisibility(View.GONE);
			calculationTime();
			updateUI();
		}else if (type == 5) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources()
					.getColor(R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			lyZhifu.setVisibility(View.VISIBLE);
			lyJishi.setVisibility(View.VISIBLE);
			lyTotal.setVisibility(View.VISIBLE);
			lyTotal2.setVisibility(View.GONE);
			calculationTime();
			updateUI();
		} else if (type == 6) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			img_pay.setImageResource(R.drawable.icon_pay_blue);
			tv_pay.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_2.setBackgroundResource(R.color.navigation_bar);
			// The hand step is highlighted only when a worker name is present in the response.
			if (datas.getGd().getRealName() != null) {
				img_hand.setImageResource(R.drawable.icon_hand_blue);
				tv_hand.setTextColor(getResources().getColor(
						R.color.navigation_bar));
				v_3.setBackgroundResource(R.color.navigation_bar);
			}
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.VISIBLE);
			lyTotal2.setVisibility(View.GONE);
			// Paid orders hide the pay button while still showing the total.
			btnPayment.setVisibility(View.GONE);
			updateUI();
		} else if (type == 7) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			img_pay.setImageResource(R.drawable.icon_pay_blue);
			tv_pay.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_2.setBackgroundResource(R.color.navigation_bar);
			img_hand.setImageResource(R.drawable.icon_hand_blue);
			tv_hand.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_3.setBackgroundResource(R.color.navigation_bar);
			img_building.setImageResource(R.drawable.icon_building_blue);
			tv_building.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			// Type 7 colours the building step but leaves the v_4 connector and the star step
			// unlit.
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.GONE);
			lyTotal2.setVisibility(View.GONE);
			updateUI();
		} else if (type == 8) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			img_pay.setImageResource(R.drawable.icon_pay_blue);
			tv_pay.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_2.setBackgroundResource(R.color.navigation_bar);
			img_hand.setImageResource(R.drawable.icon_hand_blue);
			tv_hand.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_3.setBackgroundResource(R.color.navigation_bar);
			img_building.setImageResource(R.drawable.icon_building_blue);
			tv_building.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_4.setBackgroundResource(R.color.navigation_bar);
			// Types 8 and 9 draw the same screen; they differ only in the evaluation status that
			// produced them.
			img_star.setImageResource(R.drawable.icon_star_blue);
			tv_star.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.GONE);
			lyTotal2.setVisibility(View.GONE);
			updateUI();
		} else if (type == 9) {
			dingdanzhuangtai.setVisibility(View.VISIBLE);
			img_order.setImageResource(R.drawable.icon_order_blue);
			tv_order.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_1.setBackgroundResource(R.color.navigation_bar);
			img_pay.setImageResource(R.drawable.icon_pay_blue);
			tv_pay.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_2.setBackgroundResource(R.color.navigation_bar);
			img_hand.setImageResource(R.drawable.icon_hand_blue);
			tv_hand.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_3.setBackgroundResource(R.color.navigation_bar);
			img_building.setImageResource(R.drawable.icon_building_blue);
			tv_building.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			v_4.setBackgroundResource(R.color.navigation_bar);
			img_star.setImageResource(R.drawable.icon_star_blue);
			tv_star.setTextColor(getResources().getColor(
					R.color.navigation_bar));
			lyZhifu.setVisibility(View.GONE);
			lyTotal.setVisibility(View.GONE);
			lyTotal2.setVisibility(View.GONE);
			updateUI();
		}
	
	}
	
	/**
	 * Copies order, worker and service fields into the views and resets payMoney to the full order
	 * price, so payMoney holds no discount whenever the details are drawn.
	 */
	private void updateUI() {
		tvName.setText(datas.getOrder().getName());
		tvPhone.setText(datas.getOrder().getMobileNo());
		tvAddress.setText(datas.getOrder().getAddress());
		tvTime.setText(datas.getOrder().getServiceTime());
		tvRemarks.setText(datas.getOrder().getRemark());
		
		tv_ordertime.setText("下单时间:"+ datas.getOrder().getCreateTime());
		tv_ordernumber.setText("订单号:"+datas
				.getOrder().getOrderId());
		// The worker's head image is shown when its URL is non-null; otherwise the service picture
		// is used.
		if (datas.getGd().getHeadImgUrl() == null) {
			ImageUtility.loadImage(imgIconfirm, datas.getService().getServiceImgUrl());
		}else {
		ImageUtility.loadImage(imgIconfirm, datas.getGd().getHeadImgUrl());
		}
		tvServiceName.setText(datas.getService().getName());
		tvConfirmMoney.setText(datas.getOrder().getOrderPrice() + "元");
		tvPrice.setText(datas.getOrder().getOrderPrice() + "元");

		tvGdName.setText(datas.getGd().getRealName());
		System.out.println("dengji______"+datas.getGd().getLevel());
		// A worker level of 0 falls back to the order's level; in both cases 1 shows "资深", 2 shows
		// "首席", and any other value leaves the label unchanged.
		if (datas.getGd().getLevel() == 0) {
			if (datas.getOrder().getOrderLevel() == 1) {
				tvProlactindLevel.setText("资深");
			}
			if (datas.getOrder().getOrderLevel() == 2) {
				tvProlactindLevel.setText("首席");
			}
		} else {
			if (datas.getGd().getLevel() == 1) {
				tvProlactindLevel.setText("资深");
			}
			if (datas.getGd().getLevel() == 2) {
				tvProlactindLevel.setText("首席");
			}
		}
		tvServiceTime.setText(datas.getService().getTimes() + "分钟");	
		// payMoney is what the pay button sends; it holds the undiscounted price until a coupon is
		// chosen.
		payMoney = String.valueOf(datas.getOrder().getOrderPrice());
	}
	/**
	 * Measures the time from order creation to the server-supplied current time and, when under 15
	 * minutes have passed, starts a once-per-second countdown of what remains.
	 */
	private void  calculationTime(){
		// Both times are parsed with the pattern "yyyy-MM-dd HH:mm:ss", so the create time and the
		// converted current time must use that form.
		String currentTime = TimeUtil.currentLocalTimeString(datas.getOrder().getCurrentTime());
		System.out.println("当前时间data1"+currentTime);
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 0;
		long hour = 0;
		long min = 0;
		long ss = 0;
		long between = 0;
		  try {  
		            Date begin=dfs.parse(datas.getOrder().getCreateTime());  
		            Date end = dfs.parse(currentTime);  
		             between=(end.getTime()-begin.getTime());//得到两者的毫秒数               
			  } catch (Exception e) { 
		            e.printStackTrace();  
		    } 
		       // Splits the milliseconds into days, hours, minutes and seconds, each the remainder
		       // after the larger units. Example: 200000 ms gives 0 days, 0 hours, 3 minutes and
		       // 20 seconds.
		       day=between/(24*60*60*1000);  
		       hour=(between/(60*60*1000)-day*24);  
		       min=((between/(60*1000))-day*24*60-hour*60);  
		       ss=(between/1000-day*24*60*60-hour*60*60-min*60);  
		      
		       System.out.println(day+"天"+hour+"小时"+min+"分"+ss+"秒");
		 // The window is 15 minutes; an order older than that never starts the timer, so endMin
		 // and endSs stay -1.
		 if (day<=0 && hour<=0 && min < 15) {
			// Remaining time is 15:00 minus elapsed, kept as whole minutes plus a seconds value
			// from 1 to 60. Example: 3 min 20 s elapsed gives endMin 11 and endSs 40, and the
			// first tick shows 11:39; with 3 min 0 s elapsed endSs is 60 and the first tick shows
			// 11:59.
			endMin = 15-(1+min);
			endSs = 60-ss;
			
			System.out.println("cc"+endMin);
			System.out.println("ii"+endSs);
			timerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			};
			timer = new Timer();
			// The task runs on the Timer's own thread, so it only posts message 0 and the view
			// updates happen in handler; the first tick fires at once, then every 1000 ms.
			timer.schedule(timerTask, 0, 1000);
			}
	}
	@Override
	@SuppressLint("UseValueOf")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		System.out.println("_________");
		if (resultCode==RESULT_OK && datas != null) {
			if(data!=null){
		        Bundle bundle = data.getExtras();
		        if(bundle!=null){
		            // getString returns null for a missing key and instanceof is false for null,
		            // so absent extras leave price and couponMoney at their earlier values.
		            if(bundle.getString("price") instanceof String){
		                price = bundle.getString("price");
		            }
		            if(bundle.getString("couponmoney") instanceof String){
		                couponMoney = bundle.getString("couponmoney");
		            }
		        }
		    } 
		  
			//requestCode标示请求的标示
		switch (requestCode) {
		case DISCOUNT_TYPE:
			tvPrice2.setText("立减"+price+"元");
			if (price != null) {
				// US symbols force a dot as the decimal separator, so the formatted text can be
				// parsed back by Double.valueOf.
				DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数
				double money1 = datas.getOrder().getOrderPrice();
				double money2 = Double.parseDouble(price);
				// The difference is rounded to two decimals through the formatter. Example: 99.9
				// minus 20 gives "79.90", parsed to 79.9, so payMoney becomes "79.9".
				double money3 = Double.valueOf(df.format(money1-money2)).doubleValue();
				System.out.println("money1"+money1+"money2"+money2+"money3"+money3);
				if (money3>0) {
					payMoney = String.valueOf(money3);
				}else if ( money3 == 0) {
					payMoney = "0.01";
				}else if (money3 <0) {
					payMoney = "0.01";
				}
			tvPrice.setText(payMoney+"元");
			}else {
				payMoney = String.valueOf(datas.getOrder().getOrderPrice());
				tvPrice.setText(payMoney+"元");
			}
			System.out.println("优惠价格"+price);
			break;
		}
		}
	}
	
	/**
	 * Request code passed by goDiscount and matched in onActivityResult.
	 */
	public static final int DISCOUNT_TYPE = 10086;

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		// With sign 2 the back item also signs the user out through YNApplication before closing.
		if (item.getId() == NavItems.back.getId()) {
			if (sign == 2) {// 走主页了
				((YNApplication) getApplication()).signOut(this);
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (sign == 2) {// 走主页了
			((YNApplication) getApplication()).signOut(this);
			finish();
		} else {
			finish();
		}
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
	
	/**
	 * Discount amount from the coupon screen, as text; null until a coupon is chosen.
	 */
	String price;
	String couponMoney = "0";
	/**
	 * Amount handed to ExternalPartner; set by updateUI and lowered by onActivityResult.
	 */
	String payMoney;
	/**
	 * Selected payment method, "1" by default; MyOnclickListener switches it between "1" and "2".
	 */
	private String leixing = "1";
	private boolean mainlistview1 = true;
	private boolean mainlistview2 = false;
	/**
	 * Created with no Looper argument in a field initializer, so it is bound to the main thread
	 * that builds the activity; what 0 drives the countdown and SDK_PAY_FLAG carries a payment
	 * result string in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				// 支付倒计时，每秒刷新一次
				if (endMin == 0) {
					if (endSs == 0) {
						tvSurplusTime.setText("交易已关闭");
						// The switch to the order list, with extra "cc" set to 1, happens only
						// when this screen is on top, so a countdown ending in the background
						// opens nothing.
						String name = Utils.getTopActivityName(OrderDetailsActivity.this);
						if (name.equals("OrderDetailsActivity")) {
							System.out.println("actiity____" + name);
							Intent intent = new Intent();
							intent.putExtra("cc", 1);
							intent.setClass(OrderDetailsActivity.this, OrderActivity.class);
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
						endSs -= 1;
						// In the last minute endMin is 0, so the "0" prefix yields labels such as
						// "00:10" and "00:09".
						if (endSs >= 10) {
							tvSurplusTime.setText("0" + endMin + ":" + endSs);
						} else {
							tvSurplusTime.setText("0" + endMin + ":0" + endSs);
						}
					}
				} else if (endSs == 0) {
					endSs = 59;
					endMin -= 1;
					if (endMin >= 10) {
						tvSurplusTime.setText(endMin + ":" + endSs);
					} else {
						tvSurplusTime.setText("0" + endMin + ":" + endSs);
					}
				} else {
					// Ordinary tick: one second is taken and both parts are padded to two digits.
					// Example: 9 and 6 become 9 and 5, shown as "09:05".
					endSs -= 1;
					if (endSs >= 10) {
						if (endMin >= 10) {
							tvSurplusTime.setText(endMin + ":" + endSs);
						} else {
							tvSurplusTime.setText("0" + endMin + ":" + endSs);
						}
					} else {
						if (endMin >= 10) {
							tvSurplusTime.setText(endMin + ":0" + endSs);
						} else {
							tvSurplusTime.setText("0" + endMin + ":0" + endSs);
						}
					}
				}
				break;
			}
			case SDK_PAY_FLAG: {
				getDialogHelper().dismissProgressDialog();
				// msg.obj must be the raw result string; PayResult reads its result status from
				// it.
				String payResult = (String) msg.obj;
				PayResult payResult1 = new PayResult(payResult);
				String resultInfo = payResult1.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultInfo, "9000")) {
					Toast.makeText(OrderDetailsActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					// With typetwo 11 the caller receives result code 1 with "333" and this screen
					// closes; otherwise the completed-order screen opens for orderId.
					if (typetwo == 11) {
						Intent intent6 = new Intent(OrderDetailsActivity.this,OrderActivity.class);
						intent6.putExtra("result", "333");
						setResult(1, intent6);
						finish();
					}else {
						Intent intent = new Intent();
						intent.putExtra("orderid", orderId);
						// 指定intent要启动的类
						intent.setClass(OrderDetailsActivity.this,
								CompleteOrderActivity.class);
						// 启动一个新的Activity
						startActivity(intent);
						finish();
					}
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultInfo, "8000")) {
						Toast.makeText(OrderDetailsActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(OrderDetailsActivity.this,
								"支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Returns MD5.getMessageDigest applied to the decimal text of a random number from 0 to 9999.
	 */
	private String genOutTradNo() {
		return MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
	}
	
	ExternalPartner externalPartner;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			// The order is cancelled only after the user confirms with the right-hand button; the
			// left one just closes the dialog.
			final DeleteDialog dialog = new DeleteDialog(this);
			dialog.initUI("确定要取消订单吗？", "点错了", "取消订单");
			dialog.setOnDialogClickListener(new DeleteDialog.onClickDialogListener() {

				@Override
				public void onClickRightButton() {
					cancel();
					dialog.closeDialog();
				}

				@Override
				public void onClickLeftButton() {
					dialog.closeDialog();
				}
			});
			dialog.showDialog();
			break;
		case R.id.btn_payment:
			// Payment is blocked only after the countdown has reached 0:00; while endMin and endSs
			// are -1, because no countdown ran, payment is still allowed.
			if (endMin == 0 && endSs == 0) {
				if (endSs==0) {
					Utils.toast(OrderDetailsActivity.this, "交易已关闭");
				}
			}else {
				
				// leixing "1" is the only method that starts a payment; "2" only shows a
				// not-supported toast.
				if(leixing.equals("1")){
				String ss = String.valueOf(orderId);
				System.out.println("订单号"+ss);
				getDialogHelper().showProgressDialog("正在加载中...", false);
				System.out.println("qian_______________"+payMoney);
				System.out.println("body"+couponMoney);
				// The order id, payMoney and couponMoney go to ExternalPartner together with
				// handler, whose SDK_PAY_FLAG case handles the outcome; couponMoney is "0" unless
				// the coupon screen returned one.
				ExternalPartner	externalPartner = ExternalPartner.getInstance(this, "普通商品", ss, handler,payMoney,couponMoney);
				externalPartner.doOrder();
				}
				if(leixing.equals("2")){
					Toast.makeText(OrderDetailsActivity.this, "暂不支持", Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case R.id.ly_discount:
			// couponNum comes from the count request; a count of 0, including after a failed
			// request, keeps the coupon screen from opening.
			if (couponNum == 0) {
				Toast.makeText(OrderDetailsActivity.this, "暂无优惠券", Toast.LENGTH_SHORT).show();
			}else {
				goDiscount();
			}
			break;
		}
	}

	/**
	 * Reply to the cancel request: on success it shows the server message, returns result code 1
	 * with "333" to the caller and closes.
	 */
	private BaseJsonRequestCallback cb = new BaseJsonRequestCallback() {

		@Override
		public void onResult(BaseResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog(true);
				Utils.toast(OrderDetailsActivity.this, result.getResultMsg());
				Intent intent = new Intent(OrderDetailsActivity.this,
						OrderActivity.class);
				intent.putExtra("result", "333");
				setResult(1, intent);
				finish();
			} else {
				getDialogHelper().dismissProgressDialog(true);
				Utils.toastResponseBad(OrderDetailsActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog(true);
			Utils.toastReqeustBad(OrderDetailsActivity.this);
		}
	};


	/**
	 * Shows a progress dialog and sends the cancel request for orderId; cb dismisses the dialog on
	 * every outcome.
	 */
	private void cancel() {
		getDialogHelper().showProgressDialog("正在取消...",false);
		RequestEntity req = API.cancelOrder(orderId);
		HttpEngine.getInstance().enqueue(req, cb);
	}

	/**
	 * Opens the coupon picker; its reply arrives in onActivityResult under DISCOUNT_TYPE.
	 */
	private void goDiscount() {
		Intent intent = new Intent();
		intent.setClass(this, UseDiscountActivity.class);
		startActivityForResult(intent,DISCOUNT_TYPE);
	}

	/** 支付方式选择：支付宝或微信 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {

			// Each click runs both if/else pairs: an Alipay click ends with leixing "1" and Alipay
			// checked, and a WeChat click ends with leixing "2" and WeChat checked. The
			// mainlistview flags flip, but both branches of each flag test set the same images and
			// leixing.
			int mID = v.getId();
			 if (mID ==R.id.img_checkbox_alipay) {

				 if(!mainlistview1){
					 imgCheckboxAlipay.setImageResource(R.drawable.check_icon);
					 imgCheckboxWeixin.setImageResource(R.drawable.chose_icon);
					 leixing = "1"; 
					 mainlistview1 =true;
				 }else {
					 imgCheckboxAlipay.setImageResource(R.drawable.check_icon);
					 imgCheckboxWeixin.setImageResource(R.drawable.chose_icon);
					 leixing = "1"; 
				 mainlistview1 =false; 
				 }
			}else {
				 imgCheckboxWeixin.setImageResource(R.drawable.check_icon);
				 imgCheckboxAlipay.setImageResource(R.drawable.chose_icon);
				 leixing = "2"; 
			 mainlistview1 =false;   	   
			}
	
			// For an Alipay click this test fails and the else branch sets Alipay and leixing "1"
			// again, so the result matches the first block.
			if(mID==R.id.img_checkbox_weixin){
				if(!mainlistview2){
					imgCheckboxWeixin.setImageResource(R.drawable.check_icon);
					imgCheckboxAlipay.setImageResource(R.drawable.chose_icon);
					leixing= "2";
					mainlistview2 =true;
				}else {
					imgCheckboxWeixin.setImageResource(R.drawable.check_icon);
					imgCheckboxAlipay.setImageResource(R.drawable.chose_icon);
					leixing= "2";
				
				mainlistview2 =false;
				}
			}else{
				 imgCheckboxAlipay.setImageResource(R.drawable.check_icon);
				 imgCheckboxWeixin.setImageResource(R.drawable.chose_icon);
				 leixing = "1";
				 mainlistview2 =false;
			}
		}
	}
}
