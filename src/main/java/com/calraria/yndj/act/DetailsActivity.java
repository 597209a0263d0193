/*
 * Shows a profile page for the record whose id arrives as the "gdid" extra. onCreate binds the
 * header views, sizes a cursor bar to a third of the screen and builds a three-page ViewPager
 * whose fragments all get that same id, then asks the server for the details. The details callback
 * fills the header in setValue. Two tappable icons send API.collection requests, and their
 * callbacks swap which icon is visible. Tab label clicks and page scrolling both drive the pager
 * and the sliding cursor through currIndex. Leaving by the nav bar or the hardware back key
 * finishes the screen, first setting RESULT_OK when the "collectionid" extra equals 666.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.adapter.DetailsPagerAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.frag.details.DataFragment;
import com.calraria.yndj.frag.details.ServiceEvaluateFragment;
import com.calraria.yndj.frag.details.ServiceProjectFragment;
import com.calraria.yndj.json.BaseResult;
import com.calraria.yndj.json.GdDetailsResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.ImageUtility;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

import java.io.IOException;
import java.util.ArrayList;

public class DetailsActivity extends BaseNavActivity implements
		View.OnClickListener {
	private ViewPager mPager;// 页卡内容
	private TextView barText;// 底部滚动条
	private TextView view1;// 页卡1 -> 服务项目
	private TextView view2;// 页卡2 -> 服务评价
	private TextView view3;// 页卡3 -> 数据
	private ArrayList<Fragment> fragmentList;// Tab页面列表

	/**
	 * Only onPageSelected updates this; onPageScrolled compares it with the scroll position to
	 * decide which way the cursor moves.
	 */
	private int currIndex = 0;// 当前滚动条的位置

	private LinearLayout bg;
	
	private ServiceProjectFragment projectFragment;
	private ServiceEvaluateFragment evaluateFragment;
	private DataFragment dataFragment;

	/**
	 * Read once in onCreate and used for every request and for each fragment's "gdid" argument; it
	 * is 0 when the extra is absent.
	 */
	private int gdId;

	private ImageView avatarImg;// 头像
	private TextView gdName;// 名字
	private TextView tvNumber;// 私单数
	private TextView gdGrade;// 等级
	private TextView tvDistance;// 距离
	private ImageView imgNoCollection;
	private ImageView imgCollection;

	/**
	 * Null until the first successful details response; setValue is only reached from that success
	 * branch, so it never sees null.
	 */
	private GdDetailsResult datas;

	private AppProfile mAppProfile;
	
	/**
	 * Compared with 666 when leaving, to decide whether a result is handed back to the caller.
	 */
	private int collectionid;
	
	/**
	 * The raw body is parsed off the main thread, then onResult stores it in datas and fills the
	 * header. A null or unsuccessful result and an IOException both just close the progress dialog
	 * and toast, leaving the layout's default texts in place.
	 */
	private RequestCallback<GdDetailsResult> information = new RequestCallback<GdDetailsResult>() {

		@Override
		public GdDetailsResult onResponseInBackground(String resp,
				Object reqId) throws Exception {
			System.out.println("项目详情" + resp);
			return Json.parse(resp, GdDetailsResult.class);
		}

		@Override
		public void onResult(GdDetailsResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = result;
				setValue();
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(DetailsActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(DetailsActivity.this);
		}
	};
	
	/**
	 * Used when the filled icon img_collection is tapped; on success it hides that icon and shows
	 * img_no_collection. On a bad response or failure the icons keep their current state.
	 */
	private RequestCallback<BaseResult> collectionCallback = new RequestCallback<BaseResult>() {
		@Override
		public BaseResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			System.out.println("收藏" + resp);
			return Json.parse(resp, GdDetailsResult.class);
		}

		@Override
		public void onResult(BaseResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				Utils.toast(getApplicationContext(), result.getResultMsg());
				imgCollection.setVisibility(View.GONE);
				imgNoCollection.setVisibility(View.VISIBLE);
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(DetailsActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(DetailsActivity.this);
		}
	};
	
	/**
	 * Used for a tap on img_no_collection and does the opposite of collectionCallback: on success
	 * img_collection becomes visible and img_no_collection is hidden.
	 */
	private RequestCallback<BaseResult> noCollectionCallback = new RequestCallback<BaseResult>() {
		@Override
		public BaseResult onResponseInBackground(String resp, Object reqId)
				throws Exception {
			System.out.println("收藏" + resp);
			return Json.parse(resp, GdDetailsResult.class);
		}

		@Override
		public void onResult(BaseResult result, Object reqId) {
			if (result != null && result.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				Utils.toast(getApplicationContext(), result.getResultMsg());
				imgCollection.setVisibility(View.VISIBLE);
				imgNoCollection.setVisibility(View.GONE);
			} else {
				getDialogHelper().dismissProgressDialog();
				Utils.toastResponseBad(DetailsActivity.this, result);
			}
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(DetailsActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("个人详情");

		mAppProfile = AppProfile.getInstance(this);

		// getExtras() returns null when the intent has no extras, so the launching intent must
		// carry a Bundle; getInt gives 0 for a missing key.
		gdId = getIntent().getExtras().getInt("gdid");
		collectionid = getIntent().getExtras().getInt("collectionid");

		InitTextView();
		InitTextBar();
		InitViewPager();

		// Sent last so that the callbacks, which write straight into the views, find every view
		// already bound.
		getServiceItems();
	}

	/*
	 * 头部和相关组件初始化
	 */
	public void InitTextView() {
		avatarImg = (ImageView) findView(R.id.avatar_img);
		gdName = (TextView) findView(R.id.gd_name);
		tvNumber = (TextView) findView(R.id.tv_number);
		gdGrade = (TextView) findView(R.id.tv_gdgrade);
		tvDistance = (TextView) findView(R.id.tv_distance);
		imgNoCollection = (ImageView) findView(R.id.img_no_collection);
		imgCollection = (ImageView) findView(R.id.img_collection);
		bg = (LinearLayout) findView(R.id.bg_title);
		// setAlpha takes 0 to 255, so 150 makes the header background about 59% opaque.
		bg.getBackground().setAlpha(150);

		view1 = (TextView) findViewById(R.id.tv_guid1);
		view2 = (TextView) findViewById(R.id.tv_guid2);
		view3 = (TextView) findViewById(R.id.tv_guid3);

		imgNoCollection.setOnClickListener(this);
		imgCollection.setOnClickListener(this);

		// Each tab label jumps the pager to its own fixed page index; the cursor then follows
		// through MyOnPageChangeListener.
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));
		view3.setOnClickListener(new txListener(2));
	}

	/*
	 * 获取个人详情
	 */
	private void getServiceItems() {
		// Every branch of the information callback dismisses this dialog once the request returns
		// or fails.
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(
				API.getCuiRuDetails(gdId, mAppProfile.getUserID()),
				information);
	}

	/*
	 * 详情信息
	 */
	private void setValue() {
		ImageUtility.loadImage(avatarImg, datas.getHeadImgUrl(),
				R.drawable.icon_fresh);
		tvNumber.setText(datas.getOrderCount() + "单");
		gdName.setText(datas.getRealName());
		// Only levels 1 and 2 set a title; any other level leaves the text the layout supplied.
		if (datas.getLevel() == 1) {
			gdGrade.setText("资深");
		}
		if (datas.getLevel() == 2) {
			gdGrade.setText("首席");
		}
		// Only 1 and 0 are handled: 1 shows the filled icon, 0 the empty one, and any other value
		// keeps the current visibility.
		if (datas.getIsWatch() == 1) {
			imgCollection.setVisibility(View.VISIBLE);
			imgNoCollection.setVisibility(View.GONE);
		}
		if (datas.getIsWatch() == 0) {
			imgNoCollection.setVisibility(View.VISIBLE);
			imgCollection.setVisibility(View.GONE);
		}
		tvDistance.setText(datas.getDistance() + "km");
	}

	/*
	 * 滚动条初始化
	 */
	public void InitTextBar() {
		barText = (TextView) super.findViewById(R.id.cursor);

		Display display = this.getWindow().getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// 将滚动条的宽度区域定义为屏幕宽度的三分之一
		int cursorW = dm.widthPixels / 3;
		// On a 1080 px wide screen cursorW is 360, one page's share of the width. The cast
		// requires barText's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) barText
				.getLayoutParams(); // 取控件barText当前的布局参数
		lp.width = cursorW;// 宽度设为屏幕宽度的三分之一
		barText.setLayoutParams(lp);
	}

	public void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewpager);

		fragmentList = new ArrayList<Fragment>();

		// The null checks create the fragments only on the first call. The list order here
		// (project, evaluate, data) fixes page indexes 0, 1 and 2, which txListener and the cursor
		// maths rely on.
		if (projectFragment == null) {
			projectFragment = new ServiceProjectFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("gdid", gdId);
			projectFragment.setArguments(bundle);
			fragmentList.add(projectFragment);
		}
		if (evaluateFragment == null) {
			evaluateFragment = new ServiceEvaluateFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("gdid", gdId);
			evaluateFragment.setArguments(bundle);
			fragmentList.add(evaluateFragment);
		}
		if (dataFragment == null) {
			dataFragment = new DataFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("gdid", gdId);
			dataFragment.setArguments(bundle);
			fragmentList.add(dataFragment);
		}
		mPager.setAdapter(new DetailsPagerAdapter(getSupportFragmentManager(),
				fragmentList));
		mPager.setCurrentItem(0);// 显示第一个页面

		// With three pages a limit of 3 keeps every fragment alive, so switching tabs does not
		// recreate them.
		mPager.setOffscreenPageLimit(3);

		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 头标点击监听 点击之后滚动到相应页面
	 * 
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		/**
		 * Only moves the pager; currIndex changes later, when onPageSelected fires.
		 */
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * 为选项卡绑定监听器
	 * */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int position, float positionOffset, int arg2) {
			// Moves the cursor with the drag. With a 360 px cursor on page 0 at offset 0.5 the
			// margin is 180; with currIndex 1 and the previous page at offset 0.25 it is 360 - 270
			// = 90. When position is past currIndex the margin is only reapplied unchanged.
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) barText
					.getLayoutParams(); // 取控件barText当前的布局参数
			if (currIndex == position) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() + barText
						.getWidth() * positionOffset); // 设置动画起始位置（当前页面距左边的距离）
			} else if (currIndex > position) {
				ll.leftMargin = (int) (currIndex * barText.getWidth() - ((1 - positionOffset) * barText
						.getWidth()));// 设置动画起始位置（当前页面距左边的距离）
			}
			barText.setLayoutParams(ll); // 使动画效果生效
		}

		/**
		 * Records the settled page so the next onPageScrolled measures against it.
		 */
		public void onPageSelected(int position) {
			currIndex = position;
			@SuppressWarnings("unused")
			int i = currIndex + 1;
		}
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		// Both branches finish the activity. Only when collectionid is 666 is RESULT_OK returned,
		// carrying a "type" extra, so a caller that started this screen for a result can react.
		if (collectionid == 666) {
			Intent intent = new Intent();
			intent.putExtra("type", "type");
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default back handling never runs; every other
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (collectionid == 666) {
				Intent intent = new Intent();
				intent.putExtra("type", "type");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The tapped icon decides the request: the empty icon sends type 0 through noCollection,
		// the filled icon sends type 1 through collection, and each uses its own callback to flip
		// the icons.
		switch (v.getId()) {
		case R.id.img_no_collection:
			noCollection(0);
			break;
		case R.id.img_collection:
			collection(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 收藏
	 */
	private void collection(int type) {
		// Uses the same endpoint as noCollection; only the type argument and the callback differ.
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(
				API.collection(gdId, mAppProfile.getUserID(), type),
				collectionCallback);
	}
	private void noCollection(int type) {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		HttpEngine.getInstance().enqueue(
				API.collection(gdId, mAppProfile.getUserID(), type),
				noCollectionCallback);
	}
}
