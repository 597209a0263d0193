/*
 * Shows the current user's coupons in a list and returns the tapped one to the caller. onCreate
 * wires the list and starts one request keyed by the stored user id. The callback parses the
 * reply, keeps it in datas and builds the adapter from it, and a row tap reads the same datas by
 * position to fill the result intent.
 */
package com.calraria.yndj.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.PreferentialVolumeAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.PreferentialVolumeResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class UseDiscountActivity extends BaseNavActivity implements
		AdapterView.OnItemClickListener {
	private ListView myListView;
	private PreferentialVolumeAdapter myAdapter;
	private View view;
	private AppProfile mAppProfile;
	/**
	 * Stays null until the coupon request succeeds; the row click handler indexes its coupon list
	 * directly.
	 */
	private PreferentialVolumeResult datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usediscount);
		NavigationBar nb = this.getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("优惠券");
		mAppProfile = AppProfile.getInstance(this);
		myListView = (ListView) findView(R.id.lv_listview);
		// The listener is set before the data arrives, but rows appear only once the callback
		// installs the adapter.
		myListView.setOnItemClickListener(this);
		getCoupons();
	}

	private void getCoupons() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(
				API.getPreferentialVolume(mAppProfile.getUserID(), 0),
				couponListCallback);
	}

	private RequestCallback<PreferentialVolumeResult> couponListCallback = new RequestCallback<PreferentialVolumeResult>() {

		@Override
		public PreferentialVolumeResult onResponseInBackground(String response,
				Object extra) throws Exception {
			System.out.println("优惠券列表" + response);
			return Json.parse(response, PreferentialVolumeResult.class);
		}

		@Override
		public void onResult(PreferentialVolumeResult result, Object extra) {
			// Both branches dismiss the dialog opened in getCoupons; a null or unsuccessful result
			// is shown as a toast and leaves the list empty.
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				myAdapter = new PreferentialVolumeAdapter(
						UseDiscountActivity.this, datas);
				myListView.setAdapter(myAdapter);
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(UseDiscountActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object extra) {
			// A network failure only closes the dialog and shows no message.
			getDialogHelper().dismissProgressDialog();
		}
	};

	@Override
	public void onItemClick(View view, NavigationBar.NavItem item, NavigationBar navbar) {
		this.finish();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {

		// The coupon id as a string; this id is what the "couponmoney" extra carries.
		String couponId = String.valueOf(datas.getCouponList().get(position)
				.getCouponId());
		Intent intent = new Intent();
		// Position indexes the coupon list directly; both extras come from that one entry before
		// the screen closes with RESULT_OK.
		intent.putExtra("price", datas.getCouponList().get(position).getPrice());
		intent.putExtra("couponmoney", couponId);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

}
