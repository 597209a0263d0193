/*
 * Shows one finished order, taken entirely from intent extras, and lets the user rate it with a
 * star bar and a written comment before sending both through API.saveEvaluate. onCreate binds the
 * views, reads the extras, then posts to a main-thread Handler so that setValue fills the views
 * after onCreate returns. The rating listener turns the star value into the integer level, and
 * submit checks the text and level before it enqueues the request.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class EvaluateActivity extends BaseNavActivity implements
		View.OnClickListener {

	private TextView tvOrderNumber;// 订单号
	private ImageView imgHead;// 头像
	private TextView tvServiceName;// 服务项目
	private TextView tvServiceMoney;// 价格
	private TextView tvGdName;// 名字
	private TextView tvOrderGrade;// 等级
	private TextView tvServiceTime;// 服务日期
	private EditText tvEvaluate;// 评价

	private RatingBar ratingbar = null;// 评价的星级

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setValue();
				break;
			}
		}
	};

	int ordernumber;// 订单号
	String headurl;// 头像
	String servicename;// 服务项目
	String tvgdname;// 名字
	String servicetime;// 服务时间
	Double servicemoney;// 金额
	int ordergrade;// 工单等级
	int gdId;

	/**
	 * Starts at 4, so an untouched bar still passes submit's level check; the rating listener
	 * overwrites it and sets 0 when the bar is cleared.
	 */
	int level = 4;// 评价星级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);

		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("我的订单");

		initView();

		// The extras are read after initView and before setUi, so the values are in place when the
		// posted message runs setValue.
		getValue();

		setUi();// 填充数据
	}

	private void getValue() {
		Intent intent = getIntent();
		ordernumber = intent.getIntExtra("ordernumber", 0);
		headurl = intent.getStringExtra("headurl");
		servicename = intent.getStringExtra("servicename");
		tvgdname = intent.getStringExtra("tvgdname");
		servicetime = intent.getStringExtra("servicetime");
		// Missing extras default to 0 or null; the double default is boxed into the Double field.
		servicemoney = intent.getDoubleExtra("servicemoney", 0.00);
		ordergrade = intent.getIntExtra("ordergrade", 0);
		gdId = intent.getIntExtra("gdid", 0);
	}

	private void initView() {
		tvOrderNumber = (TextView) findView(R.id.tv_order_number);
		imgHead = (ImageView) findView(R.id.img_head);
		tvServiceName = (TextView) findView(R.id.tv_service_name);
		tvServiceMoney = (TextView) findView(R.id.tv_service_money);
		tvGdName = (TextView) findView(R.id.tv_gd_name);
		tvOrderGrade = (TextView) findView(R.id.tv_order_grade);
		tvServiceTime = (TextView) findView(R.id.tv_service_time);
		tvEvaluate = (EditText) findView(R.id.tv_evaluate);

		ratingbar = (RatingBar) findView(R.id.room_ratingbar);

		findView(R.id.btn_submit).setOnClickListener(this);

		// 监听评分变化
		ratingbar.setOnRatingBarChangeListener(new RatingBarListener());
	}

	private void setUi() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void setValue() {
		// 填充数据
		tvOrderNumber.setText(ordernumber + "");
		ImageUtility.loadImage(imgHead, headurl);
		tvServiceName.setText(servicename);
		tvServiceMoney.setText(servicemoney + "元");

		tvGdName.setText(tvgdname);
		// Any grade other than 1, including the default 0, shows the "首席" label.
		if (ordergrade == 1) {
			tvOrderGrade.setText("资深");
		} else {
			tvOrderGrade.setText("首席");
		}
		tvServiceTime.setText(servicetime);
	}

	/** 评星星级监听 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			System.out.println("rating ---->" + rating);
			// Removes the dot and every zero from the rating's text form: 4.0 becomes "4.0", then
			// "40", then "4", so level becomes 4.
			String digits = String.valueOf(rating).replace(".", "").replace("0", "");
			// 评分为0时digits为空串
			level = digits.isEmpty() ? 0 : Integer.parseInt(digits);
			System.out.println("level"+level);
		}

	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String content = tvEvaluate.getText().toString();

		// The text is checked before the rating, so an empty comment is reported even when no
		// stars are set.
		if (TextUtils.isEmpty(content)) {
			Utils.toast(this, "请填写评价内容");
		} else if (level == 0) {
			Utils.toast(this, "请评价星级");
		} else {
			System.out.println("orderid" + ordernumber + "gdid" + gdId + "userid"
					+ AppProfile.getInstance(this).getUserID() + "mingzi" + servicename
					+ "dengji" + level + "neirong" + content);
			// servicename is sent as the item name, and the user id is read from AppProfile at the
			// time of submitting.
			RequestEntity re = API.saveEvaluate(ordernumber, gdId,
					AppProfile.getInstance(this).getUserID(), servicename, level,content);
			HttpEngine.getInstance().enqueue(re, submitCallback);
		}

	}

	/**
	 * On success sets RESULT_OK, broadcasts the "com.calraria.HistoryOrderFragment" action so
	 * receivers registered for it can refresh, then closes. No progress dialog is shown around
	 * this request.
	 */
	private BaseJsonRequestCallback submitCallback = new BaseJsonRequestCallback() {

		@Override
		public void onResult(BaseResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				setResult(RESULT_OK);
				Utils.toast(EvaluateActivity.this, "提交成功，感谢您的评价");
				Intent intent= new Intent();
				intent.setAction("com.calraria.HistoryOrderFragment"); 
				sendBroadcast(intent);
				EvaluateActivity.this.finish();
			} else {
				Utils.toastResponseBad(EvaluateActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			// The activity stays open on failure, so the user can submit again.
			Utils.toastReqeustBad(EvaluateActivity.this);
		}
	};
}
