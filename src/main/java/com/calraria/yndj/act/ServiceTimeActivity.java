/*
 * Lets the user pick a service time slot from three day tabs and returns it to the caller. On
 * creation it reads level and gdId from the launching intent and sends one HTTP request. The
 * parsed reply holds three slot lists, and the grid starts with the first one. Tapping a tab row
 * moves the highlight and rebuilds the grid from that day's list. Tapping a slot whose isOrder is
 * 0 ends the activity with the chosen day and time as its result.
 */
package com.calraria.yndj.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.ServiceTimeAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.Constants;
import com.calraria.yndj.json.BookingDateResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.TimeUtil;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;
import java.util.List;

public class ServiceTimeActivity extends BaseNavActivity implements View.OnClickListener{
	// Which day tab is selected: today, tomorrow, day after tomorrow
	private boolean todaySelected=true;
	/**
	 * With todaySelected these form a one-of-three selection: each tab click sets the clicked flag
	 * and clears the other two, and the grid listener reads them to choose which slot list a
	 * position belongs to.
	 */
	private boolean tomorrowSelected=false;
	private boolean houtianSelected=false;
	private TextView serviceToday;
	private TextView serviceTomorrow;
	private TextView serviceHoutian;
	private GridView mGridView=null;
	private ServiceTimeAdapter mAdapter=null;
	private AppProfile mAppProfile;
	/**
	 * Parsed server reply holding the three slot lists; it stays null until the request succeeds,
	 * and both the grid adapter and the slot click handler read from it.
	 */
	private BookingDateResult datas;
	private ImageView img_arrowone;
	private ImageView img_arrowtwo;
	private ImageView img_arrowthree;
	/**
	 * Both are read from the intent extras in initView and default to 0; getServiceItems uses
	 * level to choose which endpoint is queried.
	 */
	int gdId;
	int level;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_time);
		NavigationBar nb=this.getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("服务时间");
		mAppProfile = AppProfile.getInstance(this);
		initView();
	}
	private void initView(){
		Intent intent=this.getIntent();
		// The extras must be read before getServiceItems runs below, since the request choice
		// depends on level and gdId.
		level=intent.getIntExtra("level",0);
		gdId=intent.getIntExtra("gdId",0);
		serviceToday=(TextView)findView(R.id.service_today);
		serviceTomorrow=(TextView)findView(R.id.service_tomorrow);
		serviceHoutian=(TextView)findView(R.id.service_houtian);
		mGridView=(GridView)findView(R.id.my_gridView);
		img_arrowone=(ImageView)findView(R.id.img_arrowone);
		img_arrowtwo=(ImageView)findView(R.id.img_arrowtwo);
		img_arrowthree=(ImageView)findView(R.id.img_arrowthree);
		mGridView.setHorizontalSpacing(7);
		// One shared listener handles all three tab rows and tells them apart by view id.
		MyOnclickListener mOnclickListener=new MyOnclickListener();
		findView(R.id.ly_service_today).setOnClickListener(mOnclickListener);
		findView(R.id.ly_service_tomorrow).setOnClickListener(mOnclickListener);
		findView(R.id.ly_service_houtian).setOnClickListener(mOnclickListener);
		// Starts the asynchronous load; the grid stays empty until the callback sets datas and
		// installs an adapter.
		getServiceItems();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// getDay is indexed 0, 1 and 2, paired with lists A, B and C and with the three
				// tab flags below.
				List<String> days=TimeUtil.getDay();
				Intent time = new Intent();
				// Only a slot whose isOrder is 0 is accepted; any other tap does nothing and the
				// screen stays open. The "time" extra is the day string, a space, then the slot's
				// serviceDate; for example, on the tomorrow tab it is getDay entry 1 joined to the
				// tapped slot's text.
				if(todaySelected && datas.getServiceDateListA().get(position).getIsOrder()==0){
					time.putExtra("time", days.get(0)+" "+datas.getServiceDateListA().get(position).getServiceDate());
					ServiceTimeActivity.this.setResult(Activity.RESULT_OK, time);
					ServiceTimeActivity.this.finish();
				}else if(tomorrowSelected && datas.getServiceDateListB().get(position).getIsOrder()==0){
					time.putExtra("time", days.get(1)+" "+datas.getServiceDateListB().get(position).getServiceDate());
					ServiceTimeActivity.this.setResult(Activity.RESULT_OK, time);
					ServiceTimeActivity.this.finish();
				}else if(houtianSelected && datas.getServiceDateListC().get(position).getIsOrder()==0){
					time.putExtra("time", days.get(2)+" "+datas.getServiceDateListC().get(position).getServiceDate());
					ServiceTimeActivity.this.setResult(Activity.RESULT_OK, time);
					ServiceTimeActivity.this.finish();
				}
			}
			
		});
	}
	
	 /**
	  * All three blocks run on every click: the block matching the clicked id highlights its tab,
	  * and the other two reset their text color, background and arrow, so only one tab stays lit.
	  */
	 private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int mID = v.getId();
			if (mID == R.id.ly_service_today) {
				// The grid is rebuilt only when this tab was not already selected; clicking the
				// active tab just reapplies its highlight.
				if (todaySelected==false) {
					serviceToday.setTextColor(getResources().getColor(R.color.white));
					serviceToday.setBackgroundResource(R.drawable.bg_cloud);
					todaySelected=true;
					img_arrowone.setImageResource(R.drawable.bg_arrow);
					initGridView(Constants.SERVICE_DATA_ONE);
				}else{
					serviceToday.setTextColor(getResources().getColor(R.color.white));
					serviceToday.setBackgroundResource(R.drawable.bg_cloud);
					todaySelected=true;
					img_arrowone.setImageResource(R.drawable.bg_arrow);
				}
			}else{
				serviceToday.setTextColor(getResources().getColor(R.color.tv_color_service_time));
				serviceToday.setBackgroundResource(R.color.white);
				todaySelected=false;
				img_arrowone.setImageResource(R.color.activity_bg);
			}
			
			if (mID == R.id.ly_service_tomorrow) {
				if (tomorrowSelected==false) {
					serviceTomorrow.setTextColor(getResources().getColor(R.color.white));
					serviceTomorrow.setBackgroundResource(R.drawable.bg_cloud);
					tomorrowSelected=true;
					initGridView(Constants.SERVICE_DATA_TWO);
					img_arrowtwo.setImageResource(R.drawable.bg_arrow);
				}else{
					serviceTomorrow.setTextColor(getResources().getColor(R.color.white));
					serviceTomorrow.setBackgroundResource(R.drawable.bg_cloud);
					tomorrowSelected=true;
					img_arrowtwo.setImageResource(R.drawable.bg_arrow);
				}
			}else{
				serviceTomorrow.setTextColor(getResources().getColor(R.color.tv_color_service_time));
				serviceTomorrow.setBackgroundResource(R.color.white);
				tomorrowSelected=false;
				img_arrowtwo.setImageResource(R.color.activity_bg);
			}
			
			if (mID == R.id.ly_service_houtian) {
				if (houtianSelected==false) {
					serviceHoutian.setTextColor(getResources().getColor(R.color.white));
					serviceHoutian.setBackgroundResource(R.drawable.bg_cloud);
					houtianSelected=true;
					initGridView(Constants.SERVICE_DATA_THREE);
					img_arrowthree.setImageResource(R.drawable.bg_arrow);
				}else{
					serviceHoutian.setTextColor(getResources().getColor(R.color.white));
					serviceHoutian.setBackgroundResource(R.drawable.bg_cloud);
					houtianSelected=true;
					img_arrowthree.setImageResource(R.drawable.bg_arrow);
				}
			}else{
				serviceHoutian.setTextColor(getResources().getColor(R.color.tv_color_service_time));
				serviceHoutian.setBackgroundResource(R.color.white);
				houtianSelected=false;
				img_arrowthree.setImageResource(R.color.activity_bg);
			}
		}
		 
	 }
	 
	 
	private void getServiceItems() {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		// A level of 0, which is also the default when the extra is absent, queries times by gdId;
		// any other level queries booking times by level. Both replies go to the same callback.
		if (level==0) {
			System.out.println("gdid_____"+gdId);
			HttpEngine.getInstance().enqueue(API.getGdTime(gdId), serviceDate);
		} else{
			HttpEngine.getInstance().enqueue(API.getBookingTime(level), serviceDate);
		}
	}
	
	/**
	 * type picks which of the three slot lists in datas the adapter shows; each call builds a new
	 * adapter.
	 */
	private void initGridView(int type){
		mAdapter=new ServiceTimeAdapter(this, datas, type);
		mGridView.setAdapter(mAdapter);
	}
	/**
	 * Shared by both endpoints: parsing runs in onResponseInBackground, then onResult or onFailure
	 * handles the outcome, and every path dismisses the progress dialog opened in getServiceItems.
	 */
	private RequestCallback<BookingDateResult> serviceDate = new RequestCallback<BookingDateResult>() {

		@Override
		public BookingDateResult onResponseInBackground(String response,
				Object extra) throws Exception {
			System.out.println("时间列表"+response);
			return Json.parse(response, BookingDateResult.class);
		}

		@Override
		public void onResult(BookingDateResult result, Object extra) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas=result;
				// After a load the grid shows the first list, matching the initial true value of
				// todaySelected.
				initGridView(Constants.SERVICE_DATA_ONE);
			} else {
				// A null result or a non-success flag ends up here and is reported through a
				// toast.
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(ServiceTimeActivity.this,
						result);
			}
		}

		@Override
		public void onFailure(IOException e, Object extra) {
			// On a network failure only the dialog is closed; no message is shown and no adapter
			// is set.
			getDialogHelper().dismissProgressDialog();
		}
	};
	@Override
	public void onItemClick(View view, NavigationBar.NavItem item, NavigationBar navbar) {
		this.finish();

	}
	@Override
	public void onClick(View v) {
		
	}
}
