/*
 * Loads one provider's details once the page is both built and shown, then fills three views: a
 * comma-joined list of service areas, a self description rendered from HTML, and a grid of photos
 * that open enlarged when tapped. The isPrepared, isVisible and mHasLoadedOnce flags gate lazyLoad
 * so the request runs once. The callback stores the parsed result in datas. setValue reads datas,
 * and onCreateView uses it again when the view is rebuilt.
 */
package com.calraria.yndj.frag.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.act.ImgEnlargeActivity;
import com.calraria.yndj.adapter.DataAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.ServiceDetailsBaseFragment;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.MyGridView;

import java.io.IOException;

/**
 * 资料照片
 *
 */
public class DataFragment extends ServiceDetailsBaseFragment implements AdapterView.OnItemClickListener {
	private MyGridView mygridView;
	private TextView tvRange;
	private TextView tvSpecialty;
	private DataAdapter myAdapter;

	/**
	 * Null until a request succeeds; onItemClick indexes its getQcList by grid position.
	 */
	private GdDetailsResult datas;
	private int gdId;
	private View view;
	private boolean isPrepared;
	private AppProfile mAppProfile;
	/**
	 * Set only on success, so after a failed or rejected response the next lazyLoad call requests
	 * again.
	 */
	private boolean mHasLoadedOnce;

	/**
	 * Parsing runs off the main thread; each outcome below closes the progress dialog that
	 * getServiceItems opened.
	 */
	private RequestCallback<GdDetailsResult> information = new RequestCallback<GdDetailsResult>() {

		@Override
		public GdDetailsResult onResponseInBackground(String innerResp, Object requestId) throws Exception {
			System.out.println("资料照片数据" + innerResp);
			return Json.parse(innerResp, GdDetailsResult.class);
		}

		@Override
		public void onResult(GdDetailsResult result, Object requestId) {
			// A null result also takes the else branch, so toastResponseBad may receive null.
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				DataFragment.this.datas = result;
				setValue();
				mHasLoadedOnce = true;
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
		view = inflater.inflate(R.layout.fragment_data, null);
		mAppProfile = AppProfile.getInstance(getActivity());
		gdId = getArguments().getInt("gdid", 0);
		initView();
		// A view made again after the pager dropped it is filled from the data already loaded.
		if (datas != null) {
			setValue();
		}
		// Set after initView so that lazyLoad can never reach setValue before the views exist.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initView() {
		tvRange = (TextView) view.findViewById(R.id.tv_range);
		tvSpecialty = (TextView) view.findViewById(R.id.tv_specialty);
		mygridView = (MyGridView) view.findViewById(R.id.gd_gridView);
		mygridView.setOnItemClickListener(this);
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from the base fragment; all three conditions must pass before a request
		// goes out.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getServiceItems();
	}

	private void getServiceItems() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		String url = API.getData(gdId, mAppProfile.getUserID());
		HttpEngine.getInstance().enqueue(url, information);
	}

	private void setValue() {
		// The size check keeps substring from getting an end of -1 on an empty string; with no
		// areas tvRange keeps its layout text. Example: areas "A" and "B" build "A,B," and the
		// trailing comma is cut to give "A,B".
		if (datas.getAreaList().size() != 0) {
			String mArea = "";
			for (int i = 0; i < datas.getAreaList().size(); i++) {
				mArea = mArea + datas.getAreaList().get(i).getAreaName() + ",";
			}
			String area = mArea.substring(0, mArea.length() - 1);
			tvRange.setText(area);
		}
		if (datas.getSelfDescription() != null) {
			tvSpecialty.setText(Html.fromHtml(datas.getSelfDescription()));
		} else {
			tvSpecialty.setText("暂无");
		}
		// A new adapter is built on every call, including when the view is rebuilt.
		myAdapter = new DataAdapter(getActivity(), datas);
		mygridView.setAdapter(myAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The grid position is used directly as an index into getQcList, so the grid items must be
		// in that list's order.
		intent.putExtra("imgurl", datas.getQcList().get(position).getQcImgUrl());
		intent.setClass(getActivity(), ImgEnlargeActivity.class);
		startActivity(intent);

	}

}
