/*
 * Lets the user type a place name and pairs it with this device's own location fix. onCreate
 * builds the nav bar and views, then starts a Baidu LocationClient. The listener stores the first
 * fix as latitude and longitude strings, shows the city and stops the client. The confirm click
 * checks that the name is not blank and that a fix has arrived, then returns both through the
 * result Intent. The nav item finishes without calling setResult, so the caller gets
 * RESULT_CANCELED.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calraria.yndj.R;
import com.calraria.yndj.common.CommonParams;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

/**
 * 选择地址: 输入地点名称, 坐标取本机定位结果。确定后以 RESULT_OK 返回,
 * 字符串 extra: "address" (输入的地点), "latitude", "longitude"。
 */
public class BaiDuMapSearch extends BaseNavActivity implements View.OnClickListener {

	private TextView tvLocation;
	private EditText edPlace;
	/**
	 * Created in startLocation, which onCreate always calls, so onDestroy can stop it without a
	 * null check.
	 */
	private LocationClient mLocationClient;
	/** 定位成功前为 null */
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map_search);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle(R.string.act_title_map_search);

		tvLocation = (TextView) findView(R.id.tv_map_location);
		edPlace = (EditText) findView(R.id.ed_map_place);
		findView(R.id.btn_map_confirm).setOnClickListener(this);

		startLocation();
	}

	private void startLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(CommonParams.BAIDU_LOCATION_COOR_TYPE);
		// Address output is switched on so that loc.getCity() in the listener has a city to show.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
	}

	/** 取到一次定位即停止 */
	private BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation loc) {
			// Both coordinates are kept as strings because they go into the result Intent as
			// string extras; latitude turning non-null is what lets confirm go through.
			latitude = String.valueOf(loc.getLatitude());
			longitude = String.valueOf(loc.getLongitude());
			tvLocation.setText(getString(R.string.map_search_city, loc.getCity()));
			// Stopping after the first callback means later movement never changes the coordinates
			// that are returned.
			mLocationClient.stop();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_map_confirm:
				// Trimming makes a name of only spaces count as empty.
				String place = edPlace.getText().toString().trim();
				if (TextUtils.isEmpty(place)) {
					Utils.toast(this, getString(R.string.map_search_empty));
				} else if (latitude == null) {
					Utils.toast(this, getString(R.string.map_search_wait_location));
				} else {
					Intent data = new Intent();
					data.putExtra("address", place);
					data.putExtra("latitude", latitude);
					data.putExtra("longitude", longitude);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
		}
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		// Only the back item is added in onCreate, so any nav click closes the screen without a
		// result.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen before the first fix arrived, when the listener has not
		// stopped the client yet.
		mLocationClient.stop();
		super.onDestroy();
	}
}
