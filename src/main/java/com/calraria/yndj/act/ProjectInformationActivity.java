/*
 * Shows the details of one service item loaded from the server and lets the user go on to book it.
 * onCreate reads the "type" extra, binds the views, then queues a request whose callback parses
 * the JSON into datas, saves the service ID and image URL in AppProfile and fills the views. Two
 * headers, content and notice, each toggle their own HTML section open and close the other one.
 * The booking button sends the loaded name, duration and both prices to BookingActivity, so
 * booking does nothing until a load has succeeded.
 */
package com.calraria.yndj.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.ProjectIntormationResult;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;
import com.calraria.yndj.widget.NavigationBar.NavItem;

import java.io.IOException;

public class ProjectInformationActivity extends BaseNavActivity implements OnClickListener {
	private AppProfile mAppProfile;
	/**
	 * Holds the last successful response and stays null until then, which is why toBooking checks
	 * it.
	 */
	private ProjectIntormationResult datas;
	/**
	 * Service type from the launching intent, sent with the city ID to choose which item is
	 * loaded; it is 0 when the extra is absent.
	 */
	private int type;
	private TextView tvServiceName; //项目名称
	private TextView tvTime; //项目时间
	private TextView chiefPrice; //首席项目价格
	private TextView seniorPrice; //资深项目价格
	private TextView tvIntroduces1;// 项目介绍
	private TextView tvIntroduces2;// 注意事项
	private TextView tvContent;// 项目
	private TextView tvNotice;// 注意事项
	private TextView tvServiceNumber;// 项目做过多少人
	private ImageView imgInformention; //图片

	/**
	 * Track whether each section is open, so a second click on the same header closes it again.
	 */
	private boolean contentExpanded = false;
	private boolean noticeExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_information);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle(R.string.act_title_projectinformation);
		mAppProfile = AppProfile.getInstance(this);
		Intent intent=getIntent();
		type=intent.getIntExtra("type", 0);
		initView();
		// initView must run first, because the request callback writes into the views it binds.
		getServiceItems();
	}

	/**
	 * Works as an accordion: the clicked header flips its own section between open (choice
	 * colours, text visible) and closed (default colours, text gone), then the two checks after
	 * the switch close the other section. For example, with notice open, clicking content opens
	 * content and the second check closes notice.
	 */
	private class MyOnclickListener implements OnClickListener {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int mID = v.getId();
			switch (mID) {
			case R.id.tv_content:
				
				if (!contentExpanded) {
					tvContent
							.setTextColor(getResources().getColor(R.color.tv_color_information_choice));
					tvContent
							.setBackgroundResource(R.color.bg_color_information_choice);
					tvIntroduces1.setVisibility(View.VISIBLE);
					contentExpanded = true;
				} else {
					tvContent
							.setTextColor(getResources().getColor(
									R.color.tv_color_information_default));
					tvContent
							.setBackgroundResource(R.color.bg_color_information_default);
					tvIntroduces1.setVisibility(View.GONE);
					contentExpanded = false;
				}
				break;

			case R.id.tv_notice:
			
				if (!noticeExpanded) {
					tvNotice.setTextColor(getResources().getColor(
							R.color.tv_color_information_choice));
					tvNotice.setBackgroundResource(R.color.bg_color_information_choice);
					tvIntroduces2.setVisibility(View.VISIBLE);
					noticeExpanded = true;
				} else {
					tvNotice.setTextColor(getResources().getColor(R.color.tv_color_information_default));
					tvNotice.setBackgroundResource(R.color.bg_color_information_default);
					tvIntroduces2.setVisibility(View.GONE);

					noticeExpanded = false;
				}

				break;
			// Any other view id closes the notice section here, and the check after the switch
			// also closes content.
			default:
				tvNotice.setTextColor(getResources().getColor(R.color.tv_color_information_default));
				tvNotice.setBackgroundResource(R.color.bg_color_information_default);
				tvIntroduces2.setVisibility(View.GONE);
				noticeExpanded = false;
				break;
			}
			// Collapse whichever section was not clicked
			if (mID == R.id.tv_content) {
			} else {
				tvContent.setTextColor(getResources().getColor(
						R.color.tv_color_information_default));
				tvContent
						.setBackgroundResource(R.color.bg_color_information_default);
				tvIntroduces1.setVisibility(View.GONE);
				contentExpanded = false;
			}
			if (mID == R.id.tv_notice) {
			} else {
				tvNotice.setTextColor(getResources().getColor(
						R.color.tv_color_information_default));
				tvNotice.setBackgroundResource(R.color.bg_color_information_default);
				tvIntroduces2.setVisibility(View.GONE);
				noticeExpanded = false;
			}
		}
	}

	private void initView() {
		tvServiceName = (TextView) findView(R.id.tv_service_name);
		tvTime = (TextView) findView(R.id.tv_time);
		chiefPrice = (TextView) findView(R.id.tv_chief_price);
		seniorPrice = (TextView) findView(R.id.tv_senior_price);
		tvIntroduces1 = (TextView) findView(R.id.tv_introduces1);
		tvIntroduces2 = (TextView) findView(R.id.tv_introduces2);
		tvContent = (TextView) findView(R.id.tv_content);
		tvNotice = (TextView) findView(R.id.tv_notice);
		tvServiceNumber = (TextView) findView(R.id.tv_service_number);
		imgInformention=(ImageView) findView(R.id.img_informention);
		// The booking button goes to this activity's own onClick, while the two section headers
		// share one MyOnclickListener.
		findView(R.id.btn_booking).setOnClickListener(this);

		MyOnclickListener mOnclickListener = new MyOnclickListener();
		tvNotice.setOnClickListener(mOnclickListener);
		tvContent.setOnClickListener(mOnclickListener);
	}

	private void getServiceItems() {
		// Every path of the callback below dismisses this dialog, whether the load succeeds, fails
		// or comes back bad.
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(
				API.getProjectIntormation(type,mAppProfile.getCityID()),
				information);
	}

	/**
	 * onResponseInBackground turns the response text into a ProjectIntormationResult, and onResult
	 * then receives that parsed object.
	 */
	private RequestCallback<ProjectIntormationResult> information = new RequestCallback<ProjectIntormationResult>() {

		@Override
		public ProjectIntormationResult onResponseInBackground(String responseText,
				Object reqId) throws Exception {
			System.out.println("项目详情"+responseText);
			return Json.parse(responseText, ProjectIntormationResult.class);
		}

		@Override
		public void onResult(ProjectIntormationResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				// Stores the service ID and image URL in the shared AppProfile before the views
				// are filled.
				mAppProfile.setServiceID(datas.getService().getServiceId());
				mAppProfile.setCuiRuImgURL(datas.getService().getServiceImgUrl());
				refreshFromInformationData();
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(ProjectInformationActivity.this,
						result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
		}

	};

	/**
	 * Needs datas to be set, and it is called only from the success branch of onResult.
	 * level2price is labelled chief and level1price senior, the same pairing that toBooking sends.
	 */
	private void refreshFromInformationData() {
		tvServiceName.setText(datas.getService().getServiceName());
		tvTime.setText(datas.getService().getTimes() + "分钟");
		tvServiceNumber.setText(datas.getSelectNum() + "人做过");
		chiefPrice.setText("首席技师" + " : " + datas.getLevel2price());
		seniorPrice.setText("资深技师" + " : " + datas.getLevel1price());
		// Drops the last 27 characters of the notice HTML; for example, a 100-character string
		// keeps characters 0 to 72. A string shorter than 27 characters leaves nothing.
		String noticeHtml = datas.getXdInfo().substring(0,
				Math.max(0, datas.getXdInfo().length() - 27));
		// Same trim for the description, using 21 characters: a 50-character description keeps
		// characters 0 to 28.
		String descriptionHtml = datas.getService().getDescription().substring(0,
				Math.max(0, datas.getService().getDescription().length() - 21));
		// Html.fromHtml turns the trimmed markup into styled text for the two section bodies.
		tvIntroduces2.setText(Html.fromHtml(noticeHtml));
		tvIntroduces1.setText(Html.fromHtml(descriptionHtml));
		ImageUtility.loadImage(imgInformention, datas.getService().getServiceImgUrl(),
				R.drawable.icon_fresh);
	}

	@Override
	public void onItemClick(View view, NavItem item, NavigationBar nav) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_booking:
			toBooking();
			break;
		}
	}

	/**
	 * Reads datas, so it does nothing until a load has succeeded.
	 */
	private void toBooking() {
		if (datas == null) {
			return;
		}
		Intent intent=new Intent();
		// BookingActivity receives the name, the duration in minutes, the chief price and the
		// senior price under these keys.
		intent.putExtra("name", datas.getService().getServiceName());
		intent.putExtra("time", datas.getService().getTimes());
		intent.putExtra("chiefMoney", datas.getLevel2price());
		intent.putExtra("seniorMoney", datas.getLevel1price());
		intent.setClass(ProjectInformationActivity.this, BookingActivity.class);
		startActivity(intent);
	}
}
