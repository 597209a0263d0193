/*
 * Shows the user's history orders in a pull-to-refresh list that pages through server results, and
 * opens a detail screen for a tapped order. Paging state lives in page. A pull-down, a broadcast,
 * or a returned detail result with a "result" extra resets it to 1 and reloads, and a pull-up
 * increments it. The shared callback replaces the data for page 1 and appends for later pages,
 * stepping page back when a later page is empty or fails. The receiver is registered in onAttach
 * and unregistered in onDetach.
 */
package com.calraria.yndj.frag.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.yndj.R;
import com.calraria.yndj.act.OrderDetailsActivity;
import com.calraria.yndj.adapter.orderAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.BaseFragment;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.OrderResult;
import com.calraria.yndj.model.Order;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * 历史订单
 */
public class HistoryOrderFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View view;
	private PullToRefreshListView myListView;
	private AppProfile mAppProfile;
	/**
	 * Set so the field is non-null before the first response; a page-1 result replaces this
	 * object, and later pages append into its order list.
	 */
	private OrderResult datas = new OrderResult();
	private orderAdapter myAdapter;
	/**
	 * Not reset between clicks: if no branch in onItemClick matches, the value from the previous
	 * click (initially 0) is sent.
	 */
	int orderState;
	int page = 1;
	/**
	 * 接受广播
	 */
	private ReceiveBroadCast receiveBroadCast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order, null);
		mAppProfile = AppProfile.getInstance(getActivity());
		myListView = (PullToRefreshListView) view.findViewById(R.id.lv_order);
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The false/true arguments select only the end (pull-up) loading layout, so these labels
		// apply to loading more, not to pull-down refresh.
		myListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		myListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		myListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		myListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		myListView.setOnItemClickListener(this);
		myListView.setOnRefreshListener(mOnRefreshListener);
		getOrders(1);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.calraria.HistoryOrderFragment");
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDetach();
	}

	private void getOrders(int type){
		// type 1 comes from the first load, broadcasts and returned results; pull gestures pass 0
		// and rely on the list's own indicator, while the callback dismisses the dialog either
		// way.
		if (type==1){
			getDialogHelper().showProgressDialog("正在加载中...", false);
		}
		HttpEngine.getInstance().enqueue(
				API.getHistoryOrder(mAppProfile.getUserID(), page),
				getorderlist);
	}

	private RequestCallback<OrderResult> getorderlist = new RequestCallback<OrderResult>() {
		@Override
		public OrderResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			System.out.println("历史订单列表——————————" + resp);
			return Json.parse(resp, OrderResult.class);
		}
		@Override
		public void onResult(OrderResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				// Page 1 swaps in the new result and a new adapter, discarding rows already
				// loaded; any other page appends.
				if (page == 1){
					datas=result;
					myAdapter = new orderAdapter(getActivity(), datas,2);
					myListView.setAdapter(myAdapter);
				}else {
					if (result.getOrderList().size()!=0){
						// The new rows are added to the list of the same datas object the current
						// adapter was created with, then the adapter is notified.
						List<Order> list = datas.getOrderList();
						list.addAll(result.getOrderList());
						datas.setOrderList(list);
						myAdapter.notifyDataSetChanged();
					}else {
						Utils.toast(getActivity(),"没有更多数据");
						// The next pull up asks for this page again.
						page--;
					}
				}
			} else {
				getDialogHelper().dismissProgressDialog();
				// Undoes the pull-up increment so the failed page is asked for again, never
				// dropping below 1; e.g. a pull-up sets page to 3, the server fails, page returns
				// to 2 and the next pull-up requests 3 again.
				if (page > 1) {
					page--;
				}
			}
			// Runs on both success and failure so the list leaves its refreshing state after each
			// gesture.
			myListView.onRefreshComplete();
		}
		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(getActivity());
			if (page > 1) {
				page--;
			}
			myListView.onRefreshComplete();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one onItemClick uses to start OrderDetailsActivity.
		switch (requestCode) {
			case 1:
				if (data != null) {
					String result = data.getStringExtra("result");
					// Only a returned "result" extra resets to page 1; without it the reload
					// requests whatever page is current.
					if (result != null) {
						page=1;
					}
					getOrders(1);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Position 1 maps to index 0, as the pull-to-refresh list's header takes position 0.
		// Checks run in order and the first match wins: pay status 1 with order status 2 fails
		// every earlier test and yields 7, while pay status -1 yields 1 whatever the order status.
		if (datas.getOrderList().get(position - 1).getOrderPayStatus() == -1) {
			orderState = 1;
		} else if (datas.getOrderList().get(position - 1).getOrderPayStatus() == -2) {
			orderState = 2;
		} else if (datas.getOrderList().get(position - 1).getOrderStatus() == -1) {
			orderState = 3;
		} else if (datas.getOrderList().get(position - 1).getOrderPayStatus() == 0
				&& datas.getOrderList().get(position - 1).getOrderStatus() == 0) {
			orderState = 4;
		} else if (datas.getOrderList().get(position - 1).getOrderPayStatus() == 0
				&& datas.getOrderList().get(position - 1).getOrderStatus() == 1) {
			orderState = 5;
		} else if (datas.getOrderList().get(position - 1).getOrderPayStatus() == 1
				&& datas.getOrderList().get(position - 1).getOrderStatus() == 0) {
			orderState = 6;
		} else if (datas.getOrderList().get(position - 1).getOrderPayStatus() == 1
				&& datas.getOrderList().get(position - 1).getOrderStatus() == 1) {
			orderState = 6;
		} else if (datas.getOrderList().get(position - 1).getOrderStatus() == 2
				&& datas.getOrderList().get(position - 1).getOrderPayStatus() == 1) {
			orderState = 7;
		} else if (datas.getOrderList().get(position - 1).getOrderStatus() == 3
				&& datas.getOrderList().get(position - 1).getOrderEvaluateStatus() == 0) {
			orderState = 8;
		} else if (datas.getOrderList().get(position - 1).getOrderStatus() == 3
				&& datas.getOrderList().get(position - 1).getOrderEvaluateStatus() == 1) {
			orderState = 9;
		}
		Intent intent = new Intent();
		intent.putExtra("type",orderState);
		intent.putExtra("orderid",datas.getOrderList().get(position-1).getOrderId());
		intent.setClass(getActivity(), OrderDetailsActivity.class);
		startActivityForResult(intent, 1);
	}
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			page=1;
			getOrders(1);
		}
	}
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			page=1;
			getOrders(0);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Fetches the next page; the callback rolls page back if that page comes back empty or
			// the request fails.
			page++;
			getOrders(0);
		}
	};
}
