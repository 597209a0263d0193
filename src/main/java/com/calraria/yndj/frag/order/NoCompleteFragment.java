/*
 * Shows the current user's not-completed orders in a pull-to-refresh list that pages from both
 * ends, and opens a detail screen when an order is tapped. onCreateView loads page 1 with a
 * progress dialog. Pull-down resets page to 1 and pull-up advances it; both go through getOrders,
 * whose getorderlist callback either replaces datas or appends to it. The shared page counter is
 * rolled back when a later page is empty or fails. A result from the detail screen reloads the
 * list.
 */
package com.calraria.yndj.frag.order;

import android.content.Intent;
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

public class NoCompleteFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private View view;
	private PullToRefreshListView myListView;
	private orderAdapter myAdapter;
	private OrderResult datas = new OrderResult();
	 /**
	  * 1-based page of the last request; getorderlist reads it when the reply arrives to decide
	  * between replacing (page 1) and appending (later pages).
	  */
	 int page = 1;
	private AppProfile mAppProfile;
    int orderType;

	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	        view = inflater.inflate(R.layout.fragment_order, null);
	        mAppProfile = AppProfile.getInstance(getActivity());
	        myListView = (PullToRefreshListView) view.findViewById(R.id.lv_order);
			myListView.setMode(PullToRefreshBase.Mode.BOTH);
			// 设置上拉最后更新文字
			myListView.getLoadingLayoutProxy(false, true)
					.setLastUpdatedLabel("");
			// 设置上拉加载准备时文字
			myListView.getLoadingLayoutProxy(false, true)
					.setPullLabel("");
			// 设置上拉加载时文字
			myListView.getLoadingLayoutProxy(false, true)
					.setRefreshingLabel("正在加载...");
			// 设置释放加载时文字
			myListView.getLoadingLayoutProxy(false, true)
					.setReleaseLabel("放开以加载");
			myListView.setOnItemClickListener(this);
			myListView.setOnRefreshListener(mOnRefreshListener);
	        // Argument 1 shows the blocking progress dialog; the refresh listener passes 0 because
	        // the list draws its own loading indicator.
	        getOrders(1);

	         
	        return view;
	 }
	 private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("1111111111111111111111");
				page = 1;
				getOrders(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				System.out.println("222222222222222222222");
				page++;
				getOrders(0);
			}
		};
	 /**
	  * type only controls the progress dialog; the page sent is the page field, so callers set
	  * page before calling.
	  */
	 private void getOrders(int type) {
			if (type==1) {
				getDialogHelper().showProgressDialog("正在加载中...", false);
			}
			HttpEngine.getInstance().enqueue(
					API.getNoComplete(mAppProfile.getUserID(),page), getorderlist);

		}
		private RequestCallback<OrderResult> getorderlist = new RequestCallback<OrderResult>() {

			@Override
			public OrderResult onResponseInBackground(String msg, Object tag)
					throws Exception {
				System.out.println("催乳师列表" + msg);
				return Json.parse(msg, OrderResult.class);
			}

			@Override
			public void onResult(OrderResult response, Object tag) {
				if (response != null && response.isResultSuccess()) {
					getDialogHelper().dismissProgressDialog();
					// Page 1 replaces datas and builds a new adapter over it; later pages reuse
					// that adapter, so the append branch relies on myAdapter from an earlier
					// page-1 reply.
					if (page == 1) {
						datas = response;
						myAdapter = new orderAdapter(getActivity(),datas,1);
						myListView.setAdapter(myAdapter);
						myListView.onRefreshComplete();

					} else {
						if (response.getOrderList().size() != 0) {
							// Appends into the same list object the adapter was built on, then
							// notifies the adapter to redraw.
							List<Order> list = datas.getOrderList();
							list.addAll(response.getOrderList());
							datas.setOrderList(list);
							myAdapter.notifyDataSetChanged();
						} else {
							// Example: at page 3 a pull up requests page 4; an empty reply shows
							// this toast and drops page back to 3.
							Utils.toast(getActivity(),"没有更多数据");
							// The next pull up asks for this page again.
							page--;
						}

					}

				} else {
					getDialogHelper().dismissProgressDialog();
					// A null or unsuccessful reply also undoes a pull-up's increment; page is
					// never lowered below 1.
					if (page > 1) {
						page--;
					}
				}
				// Stops the pull indicator after every reply, whether it succeeded or not.
				myListView.onRefreshComplete();

			}

			@Override
			public void onFailure(IOException e, Object tag) {
				getDialogHelper().dismissProgressDialog();
				Utils.toastReqeustBad(getActivity());
				// A network failure rolls the page back the same way, so the next pull up retries
				// it.
				if (page > 1) {
					page--;
				}
				myListView.onRefreshComplete();
			}
		};
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			// Request code 1 is the one goOrder uses for the detail screen. Nothing happens when
			// that screen returns no Intent. With a result extra the list restarts from page 1;
			// without one, the current page is requested again.
			case 1:
				if (data != null) {
					String msg = data.getStringExtra("result");
					if (msg != null) {
						page= 1;		
					} 
					getOrders(1);
				}

				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is shifted down by one before indexing datas. Branches are tried in
			// order and the first match sets orderType. For example, pay status 1 with order
			// status 2 skips the 1/0 and 1/1 cases and gets 7, and order status 3 with evaluate
			// status 0 gets 8. If nothing matches, orderType keeps its previous value, which is 0
			// before any click.
			if(datas.getOrderList().get(position-1).getOrderPayStatus() == -1){
				orderType = 1;
			}else if(datas.getOrderList().get(position-1).getOrderPayStatus() == -2){
				orderType = 2;
			}else if(datas.getOrderList().get(position-1).getOrderStatus() == -1){
				orderType = 3;
			}else if(datas.getOrderList().get(position-1).getOrderPayStatus() == 0 &&  datas.getOrderList().get(position-1).getOrderStatus() == 0){
				orderType = 4;
			}else if(datas.getOrderList().get(position-1).getOrderPayStatus() == 0 &&  datas.getOrderList().get(position-1).getOrderStatus() == 1){
				orderType = 5;
			}else if(datas.getOrderList().get(position-1).getOrderPayStatus() == 1 &&  datas.getOrderList().get(position-1).getOrderStatus() == 0){
				orderType = 6;
			}else if(datas.getOrderList().get(position-1).getOrderPayStatus() == 1 &&  datas.getOrderList().get(position-1).getOrderStatus() == 1){
				orderType = 6;
			}else if(datas.getOrderList().get(position-1).getOrderStatus() == 2 && datas.getOrderList().get(position-1).getOrderPayStatus() == 1){
				orderType = 7;
			}else if(datas.getOrderList().get(position-1).getOrderStatus() == 3&& datas.getOrderList().get(position-1).getOrderEvaluateStatus() == 0){
				orderType = 8;
			}else if(datas.getOrderList().get(position-1).getOrderStatus() == 3&& datas.getOrderList().get(position-1).getOrderEvaluateStatus() == 1){
				orderType = 9;
			}
			
			if(orderType == 6){
				goOrder(position-1);
			}else{
				goOrder(position-1);
			}
			
		}
		
	    /**
	     * position is already an index into the order list of datas. The type, a fixed typetwo of
	     * 11 and the order id go to OrderDetailsActivity, whose result comes back in
	     * onActivityResult under request code 1.
	     */
	    private void goOrder(int position){
	    	Intent intent = new Intent();
			intent.putExtra("type", orderType);
			intent.putExtra("typetwo", 11);
			intent.putExtra("orderid", datas.getOrderList().get(position).getOrderId());
			intent.setClass(getActivity(), OrderDetailsActivity.class);
			startActivityForResult(intent, 1);
	    }
	    
}
