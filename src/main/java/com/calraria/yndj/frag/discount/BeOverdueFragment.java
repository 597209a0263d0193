/*
 * Loads the current user's coupons with status argument -1 and shows them in a single ListView,
 * through the same layout, adapter and callback flow as the other coupon fragments. onCreateView
 * inflates the view, finds the list, then calls getCoupons, which opens a progress dialog and
 * queues the request. The callback closes that dialog whether the reply parses and succeeds, the
 * server reports failure, or the network call ends in an IOException.
 */
package com.calraria.yndj.frag.discount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.PreferentialVolumeAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.BaseFragment;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.OrderResult;
import com.calraria.yndj.json.PreferentialVolumeResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

/**
 * 已失效
 */
public class BeOverdueFragment extends BaseFragment{

	private View view;
	private ListView myListView;
	private AppProfile mAppProfile;
	private OrderResult datas;
	private PreferentialVolumeAdapter myAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_preferentialvolume, null);
		mAppProfile = AppProfile.getInstance(getActivity());
		// myListView must be set before getCoupons runs, because the callback assigns the adapter
		// to it.
		myListView = (ListView) view.findViewById(R.id.lv_preferential);
		getCoupons();
		return view;
	}

	private void getCoupons() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(API.getPreferentialVolume(mAppProfile.getUserID() , -1), couponListCallback);
	}

	private RequestCallback<PreferentialVolumeResult> couponListCallback = new RequestCallback<PreferentialVolumeResult>() {
		@Override
		public PreferentialVolumeResult onResponseInBackground(String resp, Object reqId) throws Exception {
			System.out.println("优惠券列表" + resp);
			// A parse error propagates out of this method, which declares throws Exception.
			return Json.parse(resp, PreferentialVolumeResult.class);
		}

		@Override
		public void onResult(PreferentialVolumeResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();

				myAdapter = new PreferentialVolumeAdapter(getActivity(), result);
				myListView.setAdapter(myAdapter);

			} else {
				getDialogHelper().dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			// Only a network failure shows a toast; an unsuccessful reply in onResult closes the
			// dialog silently.
			Utils.toastReqeustBad(getActivity());
		}
	};

}
