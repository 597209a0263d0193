/*
 * Builds an Alipay order string from the subject, order number, amount and coupon text. It runs
 * PayTask.pay on a new thread and posts the raw result string to the caller's Handler in a Message
 * with what = SDK_PAY_FLAG; this is the string PayResult splits. getInstance makes a fresh object
 * per call, so nothing is shared between payments.
 */
package com.calraria.yndj.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单信息，在子线程调用 PayTask.pay，把原始结果串以 what = 1 发给调用方的 Handler。
 */
public class ExternalPartner {

	/** Message.what of the pay result, the callers' SDK_PAY_FLAG. */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * 商户 PID 与收款账号：签约时支付宝给的，本工程里没有，留空。
	 */
	private static final String PARTNER = "";
	private static final String SELLER = "";

	/**
	 * Set once in the constructor and read on the worker thread; being final guarantees that
	 * thread sees them fully set.
	 */
	private final Activity mActivity;
	private final String mSubject;
	private final String mOrderNo;
	private final Handler mHandler;
	private final String mPayMoney;
	private final String mCouponMoney;

	private ExternalPartner(Activity act, String subject, String orderNo, Handler handler,
			String payMoney, String couponMoney) {
		mActivity = act;
		mSubject = subject;
		mOrderNo = orderNo;
		mHandler = handler;
		mPayMoney = payMoney;
		mCouponMoney = couponMoney;
	}

	/**
	 * @param subject 商品名称
	 * @param orderNo 商户订单号（订单 id）
	 * @param payMoney 付款金额（元）
	 * @param couponMoney 所用优惠券，放在订单描述 body 里带给服务端
	 */
	public static ExternalPartner getInstance(Activity act, String subject, String orderNo,
			Handler handler, String payMoney, String couponMoney) {
		// Returns a new object on every call; no instance is cached.
		return new ExternalPartner(act, subject, orderNo, handler, payMoney, couponMoney);
	}

	/**
	 * 发起支付。PayTask.pay 会阻塞，所以在子线程里调用。
	 */
	public void doOrder() {
		// 订单信息不带签名：签名要用商户私钥，本工程里没有，sign / sign_type 不加。
		final String orderInfo = getOrderInfo();
		// Each doOrder call starts its own thread. mHandler receives the result on its own
		// Looper's thread, not on this one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				String result = alipay.pay(orderInfo);

				// what lets the caller's handleMessage tell this reply from other messages, and
				// obj carries the raw result string.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息：key="value" 以 & 连接。
	 */
	private String getOrderInfo() {
		// Every value is wrapped in double quotes and pairs are joined with &. Example: order
		// "1001" and amount "0.01" give out_trade_no="1001" and total_fee="0.01", followed by the
		// fixed service, payment_type and _input_charset pairs.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + mOrderNo + "\"";
		orderInfo += "&subject=" + "\"" + mSubject + "\"";
		orderInfo += "&body=" + "\"" + mCouponMoney + "\"";
		orderInfo += "&total_fee=" + "\"" + mPayMoney + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		return orderInfo;
	}
}
