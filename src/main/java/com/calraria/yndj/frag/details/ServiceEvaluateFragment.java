/*
 * Loads the ratings for one provider the first time the page is built and visible, and shows them
 * in a list. The response takes one of three paths. On success an adapter is built, kept in
 * myAdapter and attached. A result flagged by isLing shows a "no ratings" toast. Any other result
 * shows an error toast. A rebuilt view gets the kept adapter back without a new request.
 */
package com.calraria.yndj.frag.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.EvaluateAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.ServiceDetailsBaseFragment;
import com.calraria.yndj.json.EvaluateResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

public class ServiceEvaluateFragment extends ServiceDetailsBaseFragment {
	private View view;
	private ListView myListView;
	/**
	 * Kept across view rebuilds so onCreateView can reattach it.
	 */
	private EvaluateAdapter myAdapter;

	private EvaluateResult datas;
	private int gdId;
	private boolean isPrepared;
	/**
	 * Only the success branch sets this, so an empty or failed result leaves it false and the next
	 * lazyLoad requests again.
	 */
	private boolean mHasLoadedOnce;

	private RequestCallback<EvaluateResult> information = new RequestCallback<EvaluateResult>() {

		@Override
		public EvaluateResult onResponseInBackground(String innerResp, Object requestId) throws Exception {
			System.out.println("评价" + innerResp);
			return Json.parse(innerResp, EvaluateResult.class);
		}

		@Override
		public void onResult(EvaluateResult result, Object requestId) {
			System.out.println("1111111111111111111111111111111" + result);
			// isLing is consulted only when the result is not a success, so success always wins.
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				myAdapter = new EvaluateAdapter(getActivity(), datas);
				myListView.setAdapter(myAdapter);
				mHasLoadedOnce = true;
			} else if (result != null && result.isLing()) {
				getDialogHelper().dismissProgressDialog();
				Utils.toast(getActivity(), "暂无评价");
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(getActivity(), result);
			}

		}

		@Override
		public void onFailure(IOException e, Object requestId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(getActivity());
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_evaluate, null);
		System.out.println("ServiceEvaluateFragment");
		gdId = getArguments().getInt("gdid", 0);
		System.out.println("ServiceEvaluateFragment" + gdId);
		myListView = (ListView) view.findViewById(R.id.lv_evaluate);
		// A view made again after the pager dropped it is filled from the data already loaded.
		if (myAdapter != null) {
			myListView.setAdapter(myAdapter);
		}
		// Set after the list is found so lazyLoad never reaches onResult's setAdapter on a missing
		// list.
		isPrepared = true;
		lazyLoad();

		return view;
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from the base fragment; all three flags must allow the load.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		geEvaluate();
	}

	private void geEvaluate() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		// The rating URL is built from gdId alone, with no user id.
		String url = API.getRating(gdId);
		HttpEngine.getInstance().enqueue(url, information);
	}
}
