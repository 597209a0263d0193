/*
 * Turns each order in an OrderResult list into an item_order row, and gives each row a status
 * label and an action button. The label and button come from the order's pay status, order status
 * and evaluate status. The button can open a confirmation dialog that cancels the order, send a
 * sign request, or start EvaluateActivity with the order's details. Sign and cancel requests go
 * through HttpEngine with shared callbacks. When the callback runs, it reads the row index stored
 * in signPosition or cancelPosition and removes that order from datas.getOrderList() on success. A
 * successful sign also sends an ordered broadcast with action com.calraria.HistoryOrderFragment.
 */
package com.calraria.yndj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.act.EvaluateActivity;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.DeleteDialog;
import com.calraria.yndj.json.BaseJsonRequestCallback;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.OrderResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

public class orderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter works on this live list, so removals made by the callbacks change what getCount
	 * and getView see next.
	 */
	public OrderResult datas;
	private int type;

	public orderAdapter(Context context, OrderResult datas, int type) {
		super();
		this.context = context;
		this.datas = datas;
		this.type = type;
	}

	@Override
	public int getCount() {
		return datas.getOrderList().size();
	}

	@Override
	public Object getItem(int position) {
		return datas.getOrderList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so each row starts
		// from the layout defaults: visible views and no click listener. A GONE set for one order
		// cannot carry over to another row.
		View v = View.inflate(context, R.layout.item_order, null);
		// This single field is overwritten on every call, so it always refers to the views of the
		// row bound most recently.
		viewHolder = new ViewHolder();
		viewHolder.imgHead = (ImageView) v.findViewById(R.id.img_head);// 管家头像
		viewHolder.tvServiceMoney = (TextView) v
				.findViewById(R.id.tv_service_money);// 服务金额
		viewHolder.tvServiceName = (TextView) v
				.findViewById(R.id.tv_service_name);// 服务名称
		viewHolder.tvOrderNumber = (TextView) v
				.findViewById(R.id.tv_order_number);// 订单号
		viewHolder.tvGdName = (TextView) v.findViewById(R.id.tv_gd_name);// 管家名称
		viewHolder.tvOrderGrade = (TextView) v.findViewById(R.id.tv_order_grade);// 管家等级
		viewHolder.tvServiceTime = (TextView) v
				.findViewById(R.id.tv_service_time);// 服务时间
		viewHolder.tvPayment = (TextView) v.findViewById(R.id.tv_payment);// 付款/签收
		viewHolder.tvEvaluate = (TextView) v.findViewById(R.id.tv_evaluate);// 已完成/待签收/待付款
		v.setTag(viewHolder);
		// A null manager image falls back to the service image, so the head view always gets a
		// load request.
		if (datas.getOrderList().get(position).getGdImg() == null) {
			ImageUtility.loadImage(viewHolder.imgHead, datas.getOrderList()
					.get(position).getServiceImg());
		} else {
			ImageUtility.loadImage(viewHolder.imgHead, datas.getOrderList()
					.get(position).getGdImg());
		}
		// The price is joined to the yuan suffix by string concatenation, so a price of 120 shows
		// as "120元".
		viewHolder.tvServiceMoney.setText(datas.getOrderList().get(position)
				.getPrice()
				+ "元");
		viewHolder.tvServiceName.setText(datas.getOrderList().get(position)
				.getServiceName());
		// Adding "" makes the int order id a string; setText(int) would treat the number as a
		// resource id.
		viewHolder.tvOrderNumber.setText(datas.getOrderList().get(position)
				.getOrderId() + "");
		if (datas.getOrderList().get(position).getGdName() == null) {
			viewHolder.tvGdName.setVisibility(View.GONE);
		} else {
			viewHolder.tvGdName.setText(datas.getOrderList().get(position)
					.getGdName());
		}

		viewHolder.tvServiceTime.setText(datas.getOrderList().get(position)
				.getServiceTime());

		// Level 0 hides the grade view. Level 1 shows "资深" and level 2 shows "首席". Any other
		// non-zero level keeps the layout's default text.
		if (datas.getOrderList().get(position).getGdLevel() == 0) {
			viewHolder.tvOrderGrade.setVisibility(View.GONE);
		} else {
			if (datas.getOrderList().get(position).getGdLevel() == 1) {
				viewHolder.tvOrderGrade.setText("资深");
			}
			System.out.println("dengjizishen"
					+ datas.getOrderList().get(position).getGdLevel());
			if (datas.getOrderList().get(position).getGdLevel() == 2) {
				viewHolder.tvOrderGrade.setText("首席");
			}
		}

		// 退款中
		if (datas.getOrderList().get(position).getOrderPayStatus() == -1) {
			viewHolder.tvEvaluate.setText("退款中");
			viewHolder.tvPayment.setVisibility(View.GONE);
		}
		// 已退款
		if (datas.getOrderList().get(position).getOrderPayStatus() == -2) {
			viewHolder.tvEvaluate.setText("已退款");
			viewHolder.tvPayment.setVisibility(View.GONE);
		}
		// 已取消
		if (datas.getOrderList().get(position).getOrderStatus() == -1) {
			viewHolder.tvEvaluate.setText("已取消");
			viewHolder.tvPayment.setVisibility(View.GONE);
		}
		// 待付款
		if (datas.getOrderList().get(position).getOrderPayStatus() == 0
				&& datas.getOrderList().get(position).getOrderStatus() == 0) {
			viewHolder.tvEvaluate.setText("待付款");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("付款");
		}
		// 待付款
		if (datas.getOrderList().get(position).getOrderPayStatus() == 0
				&& datas.getOrderList().get(position).getOrderStatus() == 1) {
			viewHolder.tvEvaluate.setText("待付款");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("付款");
		}
		// 待服务
		if (datas.getOrderList().get(position).getOrderPayStatus() == 1
				&& datas.getOrderList().get(position).getOrderStatus() == 0) {
			viewHolder.tvEvaluate.setText("待服务");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("取消");
			viewHolder.tvPayment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeleteDialog dialog = new DeleteDialog(context);
					dialog.initUI("确定要取消订单吗？", "点错了","取消订单");
					dialog.setOnDialogClickListener(new DeleteDialog.onClickDialogListener() {

						// The right button sends the cancel request and records this row's index
						// for cancelCallback, then closes the dialog. The left button only closes
						// it.
						@Override
						public void onClickRightButton() {
							cancel(position);
							cancelPosition = position;
							dialog.closeDialog();
						}

						@Override
						public void onClickLeftButton() {
							dialog.closeDialog();
						}
					});
					dialog.showDialog();
				}

			});
		}
		// 待服务
		if (datas.getOrderList().get(position).getOrderPayStatus() == 1
				&& datas.getOrderList().get(position).getOrderStatus() == 1) {
			viewHolder.tvEvaluate.setText("待服务");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("取消");
			viewHolder.tvPayment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DeleteDialog dialog = new DeleteDialog(context);
					dialog.initUI("确定要取消订单吗？", "点错了","取消订单");
					dialog.setOnDialogClickListener(new DeleteDialog.onClickDialogListener() {

						@Override
						public void onClickRightButton() {
							cancel(position);
							cancelPosition = position;
							dialog.closeDialog();
						}

						@Override
						public void onClickLeftButton() {
							dialog.closeDialog();
						}
					});
					dialog.showDialog();
				}

			});
		}
		// 待签收
		if (datas.getOrderList().get(position).getOrderStatus() == 2
				&& datas.getOrderList().get(position).getOrderPayStatus() == 1) {
			viewHolder.tvEvaluate.setText("待签收");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("签收");
			viewHolder.tvPayment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sign(datas.getOrderList().get(position).getOrderId(),
							position);
					signPosition = position;
				}

			});
		}

		// 待评价
		if (datas.getOrderList().get(position).getOrderStatus() == 3
				&& datas.getOrderList().get(position).getOrderEvaluateStatus() == 0) {
			viewHolder.tvEvaluate.setText("待评价");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("评价");
			System.out.println("++++++++++++++++++++" + position);
			viewHolder.tvPayment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("ordernumber", datas.getOrderList()
							.get(position).getOrderId());
					intent.putExtra("gdid", datas.getOrderList().get(position)
							.getGdId());
					intent.putExtra("headurl",
							datas.getOrderList().get(position).getGdImg());
					intent.putExtra("servicename",
							datas.getOrderList().get(position)
									.getServiceName());
					intent.putExtra("servicemoney",
							datas.getOrderList().get(position).getPrice());
					intent.putExtra("tvgdname", datas.getOrderList()
							.get(position).getGdName());
					intent.putExtra("ordergrade",
							datas.getOrderList().get(position).getGdLevel());
					intent.putExtra("servicetime",
							datas.getOrderList().get(position)
									.getServiceTime());
					System.out.println("111111111111____" + position);
					intent.setClass(context, EvaluateActivity.class);
					context.startActivity(intent);

				}

			});
		}
		// 已完成
		if (datas.getOrderList().get(position).getOrderStatus() == 3
				&& datas.getOrderList().get(position).getOrderEvaluateStatus() == 1) {
			viewHolder.tvEvaluate.setText("已完成");
			viewHolder.tvPayment.setVisibility(View.VISIBLE);
			viewHolder.tvPayment.setText("已评价");

		}
		return v;
	}

	// 签收
	private void sign(int orderID, int position) {
		RequestEntity req = API.signOrder(orderID);
		HttpEngine.getInstance().enqueue(req, signCallback);
	}

	/**
	 * Index of the row whose sign button was tapped most recently; signCallback reads it when the
	 * response arrives.
	 */
	int signPosition;

	/**
	 * onResponseInBackground parses the raw response into a BaseResult. onResult then gets that
	 * result, which may be null.
	 */
	private RequestCallback<BaseResult> signCallback = new RequestCallback<BaseResult>() {

		@Override
		public void onFailure(IOException e, Object reqId) {
			Utils.toastReqeustBad(context);
		}

		@Override
		public BaseResult onResponseInBackground(String responseData,
				Object reqId) throws Exception {

			return Json.parse(responseData, BaseResult.class);
		}

		@Override
		public void onResult(BaseResult body, Object reqId) {
			if (body != null && body.isResultSuccess()) {
				// List.remove(int) removes by index. With five orders and signPosition 2, the
				// third order goes and the last two shift down by one.
				datas.getOrderList().remove(signPosition);

				Intent intent = new Intent();
				intent.setAction("com.calraria.HistoryOrderFragment");
				// No receiver permission is passed, so any receiver registered for this action can
				// get the broadcast.
				context.sendOrderedBroadcast(intent, null);// 发广播，使收到广播的地方都执行相应操作
				Utils.toast(context, "签收成功");
				// Both branches invalidate the list, so the rows are redrawn after success or
				// failure.
				notifyDataSetInvalidated();
			} else {
				Utils.toastResponseBad(context, body);
				notifyDataSetInvalidated();
			}
		}
	};
	/**
	 * Index of the row whose cancellation was confirmed most recently; cancelCallback reads it.
	 */
	int cancelPosition;

	// 取消
	private void cancel(int position) {
		// The order id is read from the list when the dialog is confirmed, not when the row was
		// drawn.
		RequestEntity req = API.cancelOrder(datas.getOrderList()
				.get(position).getOrderId());
		HttpEngine.getInstance().enqueue(req, cancelCallback);
	}

	private BaseJsonRequestCallback cancelCallback = new BaseJsonRequestCallback() {

		// On success, cancelCallback removes the order at cancelPosition and shows the server's
		// result message as a toast.
		@Override
		public void onResult(BaseResult body, Object reqId) {
			if (body != null && body.isResultSuccess()) {
				datas.getOrderList().remove(cancelPosition);
				Utils.toast(context, body.getResultMsg());
				notifyDataSetInvalidated();
			} else {
				Utils.toastResponseBad(context, body);
				notifyDataSetInvalidated();
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			// An IOException only shows the request-failed toast; the list is left unchanged.
			Utils.toastReqeustBad(context);
		}
	};

	ViewHolder viewHolder = null;

	/**
	 * Holds the nine views of one order row, filled in getView.
	 */
	private static class ViewHolder {
		ImageView imgHead;// 管家头像
		TextView tvServiceMoney;// 服务金额
		TextView tvServiceName;// 服务名称
		TextView tvOrderNumber;// 订单号
		TextView tvGdName;// 管家名称
		TextView tvOrderGrade;// 管家等级
		TextView tvServiceTime;// 服务时间
		TextView tvPayment;// 付款/签收
		TextView tvEvaluate;// 已完成/待签收/待付款
	}
}
