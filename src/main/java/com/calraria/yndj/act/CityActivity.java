/*
 * Lets the user pick a city. On creation it shows a progress dialog and fetches the area list,
 * then fills the list and shows the profile's getDangQianCityName in a header text view. Tapping
 * the header or a list row compares names stored in AppProfile to choose one of two paths: return
 * the city name to the caller with setResult and finish, or start MainActivity with CLEAR_TOP
 * carrying the name, lat and lon. A row tap first writes the chosen area's id and name into the
 * profile, so that comparison uses the new selection. The datas field is filled only when the
 * request succeeds.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.CityAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.json.AreaResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;

public class CityActivity extends BaseNavActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ListView lvCityListview;
	private TextView tvCityName;
	
	private CityAdapter myAdapter;
	/**
	 * Last successful area list. Row clicks index its arealist by position, and rows exist only
	 * after this is set and the adapter is built from it.
	 */
	private AreaResult datas;
	private AppProfile mAppProfile;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_choice_city);
	        NavigationBar nb = getNavigationBar();
	        nb.addFromLeft(NavItems.cancle);
	        nb.setTitle("切换城市");
	        mAppProfile = AppProfile.getInstance(this);
	        initView();
	        // Runs after initView so the header and list views exist by the time the callback
	        // fills them.
	        getRegion();
	 }
	 private void initView(){
		 lvCityListview = (ListView) findView(R.id.lv_city_listview);
		 tvCityName = (TextView) findView(R.id.tv_city_name);
		 tvCityName.setOnClickListener(this);
		 lvCityListview.setOnItemClickListener(this);
	 }
	 
	 private void getRegion(){
		 getDialogHelper().showProgressDialog("正在加载中...", false);
		 // The response is parsed off the main thread in onResponseInBackground, and then onResult
		 // or onFailure runs. Every path dismisses the dialog shown above.
		 HttpEngine.getInstance().enqueue(API.getCity(), region);
	 }
	 
	 @Override
		public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
			// The cancel nav item closes the screen without setting a result.
			finish();
		}
	 private RequestCallback<AreaResult> region = new RequestCallback<AreaResult>() {
			
			@Override
			public AreaResult onResponseInBackground(String resp, Object reqId)
					throws Exception {
				System.out.println("城市列表"+resp);
				return Json.parse(resp, AreaResult.class);
			}
			
			@Override
			public void onResult(AreaResult result, Object reqId) {
				// A null or unsuccessful result takes the else branch, which leaves the list
				// without an adapter and shows a toast.
				if(result != null && result.isResultSuccess()){
					getDialogHelper().dismissProgressDialog();
					tvCityName.setText(mAppProfile.getDangQianCityName());
					datas = result;
					myAdapter = new CityAdapter(CityActivity.this,datas);
					lvCityListview.setAdapter(myAdapter);
				}else{
					getDialogHelper().dismissProgressDialog();
					Utils.toastResponseBad(CityActivity.this, result);
				}
			}
			
			@Override
			public void onFailure(IOException e, Object reqId) {
				getDialogHelper().dismissProgressDialog();
				Utils.toastReqeustBad(CityActivity.this);
			}
		};
		@Override
		public void onClick(View v) {
			System.out.println("\u5f53\u524d\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"+mAppProfile.getDangQianCityName());
			System.out.println("\u4e0d\u662f\u5f53\u524d\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"+mAppProfile.getCityName());
			switch (v.getId()) {
			case R.id.tv_city_name:
				// If the profile's city name is empty, the header's current city name goes back to
				// the caller as the "cityname" extra.
				if(mAppProfile.getCityName().equals("")){
					Intent intent = new Intent();
					intent.putExtra("cityname", mAppProfile.getDangQianCityName());
					setResult(RESULT_OK, intent);
					finish();
					System.out.println("11111111111111111111111111");
				}else{
					// This takes the same return path when the current name equals the home name.
					// Otherwise MainActivity is started with the current city.
					if(mAppProfile.getDangQianCityName().equals(mAppProfile.getHomeName())){
						Intent intent = new Intent();
						intent.putExtra("cityname", mAppProfile.getDangQianCityName());
						setResult(RESULT_OK, intent);
						finish();
						System.out.println("222222222222222222222222");
					
					}else{
						// The numeric longitude and latitude are copied into the string lon and
						// lat fields first, so the extras read back below match what the profile
						// now stores.
						mAppProfile.setLon(String.valueOf(mAppProfile.getLongitude()));
						mAppProfile.setLat(String.valueOf(mAppProfile.getLatitude()));
						Intent intent = new Intent(CityActivity.this,MainActivity.class);
						intent.putExtra("cityname", mAppProfile.getDangQianCityName());
						intent.putExtra("lat", mAppProfile.getLat());
						intent.putExtra("lon",mAppProfile.getLon());
						// CLEAR_TOP clears the activities above an existing MainActivity in the
						// task, including this one, instead of stacking a new copy on top.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						System.out.println("33333333333333333333333333");
					}
				}
				break;
			default:
				break;
			}
			
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position indexes arealist directly, which matches the adapter built from the same
			// datas object.
			mAppProfile.setCityID(datas.getArealist().get(position).getAreaId());
			mAppProfile.setCityName(datas.getArealist().get(position).getAreaName());
			System.out.println("\u5f53\u524d\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"+mAppProfile.getDangQianCityName());
			System.out.println("\u4e0d\u662f\u5f53\u524d\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014"+mAppProfile.getCityName());
			// The flag is set before branching, so both paths below leave it true.
			mAppProfile.setIsCityId(true);
			// The name just stored from the row is compared with the home name. If they are equal,
			// the name is returned to the caller; otherwise the row's coordinates are stored and
			// MainActivity is opened with them.
			if(mAppProfile.getCityName().equals(mAppProfile.getHomeName())){
				System.out.println("cityid+++++++++"+mAppProfile.getCityID());
				Intent intent = new Intent();
				intent.putExtra("cityname", datas.getArealist().get(position).getAreaName());
				setResult(RESULT_OK, intent);
				finish();
				System.out.println("4444444444444444444444");
			}else{
				// String.valueOf gives the string form used both by the profile setters and by the
				// lat and lon extras below.
				mAppProfile.setLon(String.valueOf(datas.getArealist().get(position).getLon()));
				mAppProfile.setLat(String.valueOf(datas.getArealist().get(position).getLat()));
				Intent intent = new Intent(CityActivity.this,MainActivity.class);
				intent.putExtra("cityname", datas.getArealist().get(position).getAreaName());
				intent.putExtra("lat", String.valueOf(datas.getArealist().get(position).getLat()));
				intent.putExtra("lon",String.valueOf(datas.getArealist().get(position).getLon()));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				System.out.println("555555555555555555555555555555555");
			}
		}
	 
}
