/*
 * Lists one provider's services, lets the user choose one, shows its price, and on submit passes
 * the choice plus provider details to the booking screen. The request is gated by the same three
 * flags as the sibling pages, but mHasLoadedOnce is set inside setValue. Selecting a row in the
 * adapter calls getChoiceData, which fills the selection fields. onClick treats a null money as
 * "nothing chosen yet" before goBooking reads those fields.
 */
package com.calraria.yndj.frag.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.act.CRBookingActivity;
import com.calraria.yndj.adapter.ServiceProjectAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.ServiceDetailsBaseFragment;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;

/**
 * 服务模块
 *
 */
public class ServiceProjectFragment extends ServiceDetailsBaseFragment implements View.OnClickListener,
		ServiceProjectAdapter.onCheckedChanged {

	private View view;
	private ListView myList;
	private ServiceProjectAdapter myAdapter;
	private TextView tvDetailsTotal;

	/**
	 * goBooking takes the provider id from this result, not from gdId.
	 */
	private GdDetailsResult datas;
	private AppProfile mAppProfile;
	private int gdId;
	private String serviceName;
	private String time;
	/**
	 * A boxed Double, so null stands for "no service picked"; no code here sets it back to null.
	 */
	private Double money;// 价格
	private String imgURL;// 大拿头像
	private String gdName;// 大拿姓名
	private int level;// 大拿等级
	private int serviceId;
	private boolean isPrepared;
	/**
	 * Set in setValue, so it also becomes true when a rebuilt view is filled from datas.
	 */
	private boolean mHasLoadedOnce;

	private RequestCallback<GdDetailsResult> information = new RequestCallback<GdDetailsResult>() {

		@Override
		public GdDetailsResult onResponseInBackground(String innerResp, Object requestId) throws Exception {
			System.out.println("服务项目详情" + innerResp);
			return Json.parse(innerResp, GdDetailsResult.class);
		}

		@Override
		public void onResult(GdDetailsResult result, Object requestId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				// The provider's photo, name and level are copied out here and later sent to the
				// booking screen.
				imgURL = datas.getHeadImgUrl();
				gdName = datas.getRealName();
				level = datas.getLevel();
				setValue();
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
		view = inflater.inflate(R.layout.fragment_service_project, null);
		mAppProfile = AppProfile.getInstance(getActivity());
		// gdId is the gdid argument (0 if missing), not the list index that getChoiceData
		// receives.
		gdId = getArguments().getInt("gdid", 0);
		tvDetailsTotal = (TextView) view.findViewById(R.id.tv_details_total);
		myList = (ListView) view.findViewById(R.id.lv_service_project);
		view.findViewById(R.id.btn_submit).setOnClickListener(this);
		// A view made again after the pager dropped it is filled from the data already loaded.
		if (datas != null) {
			setValue();
		}
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from the base fragment; a request goes out only when the view exists,
		// the page is shown and nothing has loaded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getServiceItems();
	}

	private void getServiceItems() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		String url = API.getCuiRuDetails(gdId, mAppProfile.getUserID());
		HttpEngine.getInstance().enqueue(url, information);
	}

	private void setValue() {
		// Registering this fragment as listener is what routes row choices to getChoiceData.
		myAdapter = new ServiceProjectAdapter(getActivity(), datas);
		myAdapter.setOnCheckedChanged(this);
		myList.setAdapter(myAdapter);
		mHasLoadedOnce = true;
	}

	/**
	 * Callback registered on the adapter; position indexes getServiceList(), not a service id.
	 */
	@Override
	public void getChoiceData(int position, GdDetailsResult resultDate) {
		// Fills datas from the adapter's result when it is empty, so goBooking has a source for
		// the provider id.
		if (datas == null) {
			datas = resultDate;
		}

		// 获取服务项目名称
		String serviceName = resultDate.getServiceList().get(position).getServiceName();
		// 获取服务项目的时长
		String servTime = resultDate.getServiceList().get(position).getTimes() + "";
		// 获取服务项目的报价
		Double money = resultDate.getServiceList().get(position).getMoney();
		// The label joins the price with 元; a value of 99.0 shows as "99.0元".
		tvDetailsTotal.setText(resultDate.getServiceList().get(position).getMoney() + "元");
		this.serviceName = serviceName;
		this.time = servTime;
		this.money = money;
		// Each call overwrites all four selection fields, so only the last choice is booked.
		this.serviceId = resultDate.getServiceList().get(position).getServiceId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// money is only non-null after getChoiceData has run, so this check blocks booking
			// until a service is chosen.
			if (money == null) {
				Utils.toast(getActivity(), "请选择服务项目");
			} else {
				goBooking();
			}
			break;

		default:
			break;
		}
	}

	private void goBooking() {
		Intent intent = new Intent();
		intent.putExtra("money", money);
		intent.putExtra("URL", imgURL);
		intent.putExtra("name", gdName);
		intent.putExtra("level", level);
		intent.putExtra("servicename", serviceName);
		intent.putExtra("time", time);
		// This reads datas, which is non-null here because a choice could only come from a loaded
		// or passed-in result.
		intent.putExtra("gdid", datas.getGdId());
		intent.putExtra("serviceid", serviceId);
		System.out.println("serviceID________" + serviceId);
		intent.setClass(getActivity(), CRBookingActivity.class);
		startActivity(intent);
	}

}
