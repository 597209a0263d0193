/*
 * Shows a server-loaded list filtered by three values (area id, sort id and level), with three
 * drop-down menus that change those values and a result list whose rows open DetailsActivity.
 * onViewCreated binds the views, fills the menus through addList and then issues the first request
 * with the defaults 0, 1 and 0. Each menu selection writes one of the fields quyuId, sortId or
 * level and calls getGdList again with all three. The response callback stores the parsed result
 * in datas, and row clicks read from it. The flags onelistview, twolistview and threelistview
 * record which menu is open.
 */
package com.calraria.yndj.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.act.DetailsActivity;
import com.calraria.yndj.adapter.AreaAdapter;
import com.calraria.yndj.adapter.TextAdapter;
import com.calraria.yndj.adapter.prolactindivisionAdapter;
import com.calraria.yndj.api.API;
import com.calraria.yndj.common.FilterDataSource;
import com.calraria.yndj.json.AreaResult;
import com.calraria.yndj.json.Json;
import com.calraria.yndj.json.ProlactinDivisionResult;
import com.calraria.yndj.model.Area;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestCallback;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 *催乳师列表
 *
 */
public class ProlactinDivisionFragment extends BaseFragment {
	private AppProfile mAppProfile;
	private ListView lvIndividualMenu1;
	private ListView lvIndividualMenu2;
	private ListView lvIndividualMenu3;
	private ListView lvIndividual;
	private ImageView imgArrow1,imgArrow2,imgArrow3;
	private TextView tvRegion,tvSort,tvScreen;
	private prolactindivisionAdapter myAdapter;
	/**
	 * Replaced only when a response reports success, so a failed reload leaves the previous rows
	 * and data in place.
	 */
	private ProlactinDivisionResult datas;
	/**
	 * Each flag is true while its menu is visible. MyOnclickListener toggles the flags, and each
	 * menu's item handler clears its own flag.
	 */
	private boolean onelistview = false;
	private boolean twolistview = false;
	private boolean threelistview = false;
	private AreaResult areaResult;
	private AreaAdapter areaAdapter1 = null;
	private TextAdapter textAdapter2 = null;
	private TextAdapter textAdapter3 = null;
	private int quyuId = 0;//区域id
	/**
	 * Starts at 1 because TwoListOnItemclick stores position + 1, so this default matches the
	 * first sort item, which addList highlights.
	 */
	private int sortId = 1;//排序id
	/**
	 * Stores the menu-3 position directly, so 0 matches the first screening item that addList
	 * highlights.
	 */
	private int level = 0;//等级id
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_prolactindivision, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must be set before addList and getGdList, which read the stored area JSON, user id and
		// city id from it.
		mAppProfile = AppProfile.getInstance(getActivity());
		
		lvIndividualMenu1 = (ListView) view.findViewById(R.id.lv_individual_menu1);
		lvIndividualMenu2 = (ListView) view.findViewById(R.id.lv_individual_menu2);
		lvIndividualMenu3 = (ListView) view.findViewById(R.id.lv_individual_menu3);
		lvIndividual = (ListView) view.findViewById(R.id.lv_individual);
		
		imgArrow1 = (ImageView) view.findViewById(R.id.img_arrow1);
		imgArrow2 = (ImageView) view.findViewById(R.id.img_arrow2);
		imgArrow3 = (ImageView) view.findViewById(R.id.img_arrow3);
		tvRegion = (TextView) view.findViewById(R.id.tv_region);
		tvSort = (TextView) view.findViewById(R.id.tv_sort);
		tvScreen = (TextView) view.findViewById(R.id.tv_screen);
		
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		
		view.findViewById(R.id.ly_all_areas).setOnClickListener(mOnclickListener);
		view.findViewById(R.id.ly_sort).setOnClickListener(mOnclickListener);
		view.findViewById(R.id.ly_screen).setOnClickListener(mOnclickListener);
		
		OneListOnItemclick onelistclick = new OneListOnItemclick();
		TwoListOnItemclick  twolistclick = new TwoListOnItemclick ();
		ThreeListOnItemclick threelistclick = new ThreeListOnItemclick();
		CuiRuListOnItemclick cuiRuListOnItemclick = new CuiRuListOnItemclick ();
		
		lvIndividualMenu1.setOnItemClickListener(onelistclick);
		lvIndividualMenu2.setOnItemClickListener(twolistclick);
		lvIndividualMenu3.setOnItemClickListener(threelistclick);
		lvIndividual.setOnItemClickListener(cuiRuListOnItemclick);
		
		// Runs before the first request because the menu click handlers rely on areaResult and the
		// three adapters that it creates.
		addList();
		getGdList(quyuId,sortId,level);
	}

	
	private void addList() {
		areaResult = Json.parse(mAppProfile.getArea(), AreaResult.class);
		List<Area> arealist = areaResult.getArealist();
		Area area = new Area();
		area.setAreaId(0);
		area.setAreaName("全部地区");
		// The inserted entry shifts every stored area down by one. OneListOnItemclick reads
		// positions from areaResult.getArealist(), so it depends on that list holding this entry at
		// index 0.
		arealist.add(0, area);
		areaAdapter1 = new AreaAdapter(getActivity(), arealist);
		// Highlights the inserted entry at position 0, which matches the initial quyuId of 0.
		areaAdapter1.setSelectItem(0);
		lvIndividualMenu1.setAdapter(areaAdapter1);
		
		textAdapter2 = new TextAdapter(getActivity(), FilterDataSource.sortPriceFilterItems());
		textAdapter2.setSelectItem(0);
		lvIndividualMenu2.setAdapter(textAdapter2);
		
		textAdapter3 = new TextAdapter(getActivity(), FilterDataSource.screenFilterItems());
		textAdapter3.setSelectItem(0);
		lvIndividualMenu3.setAdapter(textAdapter3);
	}
	
	/**
	 * Shared by every getGdList call. The raw text is parsed into ProlactinDivisionResult in
	 * onResponseInBackground, and the parsed object arrives in onResult.
	 */
	private RequestCallback<ProlactinDivisionResult> getlist = new RequestCallback<ProlactinDivisionResult>() {
		@Override
		public ProlactinDivisionResult onResponseInBackground(String responseResult, Object requestId) throws Exception {
			System.out.println("催乳师列表"+responseResult);
			return Json.parse(responseResult, ProlactinDivisionResult.class);
		}
		@Override
		public void onResult(ProlactinDivisionResult responseObject, Object requestId) {
			// Every branch, including onFailure, dismisses the progress dialog that getGdList
			// opened. A null or unsuccessful result leaves the current adapter untouched.
			if (null != responseObject && responseObject.isResultSuccess()) {
				getDialogHelper().dismissProgressDialog();
				datas = responseObject;
				// A new adapter is built for each successful response rather than updating the old
				// one.
				myAdapter = new prolactindivisionAdapter(getActivity(), datas);
				lvIndividual.setAdapter(myAdapter);
			}else {
				getDialogHelper().dismissProgressDialog();
			}
		}
		@Override
		public void onFailure(IOException exception, Object requestId) {
			getDialogHelper().dismissProgressDialog();
			Utils.toastReqeustBad(getActivity());
		}
	};
	
	/**
	 * The second argument is the sort id held in the field sortId. The dialog cannot be cancelled
	 * and stays up until the callback dismisses it.
	 */
	private void getGdList(int quyuId,int orderCondition,int level) {
		getDialogHelper().showProgressDialog("正在加载中...", false);
		System.out.println("地区"+orderCondition+"等级"+level);
		// Area id, city id and user id go to the request builder along with the sort and level.
		// Each call enqueues a fresh request, even if one is already in flight.
		HttpEngine.getInstance().enqueue(API.getProlactinDivisionList(mAppProfile.getUserID(), quyuId, mAppProfile.getCityID(), orderCondition, level),getlist);
	}
	
	/**
	 * Each of the three blocks toggles its menu when its own header was tapped and otherwise
	 * closes it, so at most one menu stays open. For example, with menu 1 open, tapping ly_sort
	 * closes menu 1 in the first block, opens menu 2 in the second and keeps menu 3 closed in the
	 * third.
	 */
	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int mID = v.getId();
			if (mID == R.id.ly_all_areas) {
				if (!onelistview) {
					tvRegion.setTextColor(getResources().getColor(R.color.tv_color_title));
					imgArrow1.setImageResource(R.drawable.arrow_down_blue);
					lvIndividualMenu1.setVisibility(View.VISIBLE);
					// Redraws the list so the row last passed to setSelectItem shows as selected
					// when the menu opens.
					areaAdapter1.notifyDataSetChanged();
					onelistview = true;
				} else {
					tvRegion.setTextColor(getResources().getColor(R.color.tv_color_title_2));
					imgArrow1.setImageResource(R.drawable.arrow_down_gray);
					onelistview = false;
					lvIndividualMenu1.setVisibility(View.GONE);
				}
			} else {
				tvRegion.setTextColor(getResources().getColor(R.color.tv_color_title_2));
				imgArrow1.setImageResource(R.drawable.arrow_down_gray);
				onelistview = false;
				lvIndividualMenu1.setVisibility(View.GONE);
			}
			if (mID == R.id.ly_sort) {
				if (!twolistview) {
					tvSort.setTextColor(getResources().getColor(R.color.tv_color_title));
					imgArrow2.setImageResource(R.drawable.arrow_down_blue);
					lvIndividualMenu2.setVisibility(View.VISIBLE);
					textAdapter2.notifyDataSetChanged();
					twolistview = true;
				} else {
					tvSort.setTextColor(getResources().getColor(R.color.tv_color_title_2));
					imgArrow2.setImageResource(R.drawable.arrow_down_gray);
					twolistview = false;
					lvIndividualMenu2.setVisibility(View.GONE);
				}
			} else {
				tvSort.setTextColor(getResources().getColor(R.color.tv_color_title_2));
				imgArrow2.setImageResource(R.drawable.arrow_down_gray);
				twolistview = false;
				lvIndividualMenu2.setVisibility(View.GONE);
			}
			if (mID == R.id.ly_screen) {
				if (!threelistview) {
					tvScreen.setTextColor(getResources().getColor(R.color.tv_color_title));
					imgArrow3.setImageResource(R.drawable.arrow_down_blue);
					lvIndividualMenu3.setVisibility(View.VISIBLE);
					textAdapter3.notifyDataSetChanged();
					threelistview = true;
				} else {
					tvScreen.setTextColor(getResources().getColor(R.color.tv_color_title_2));
					imgArrow3.setImageResource(R.drawable.arrow_down_gray);
					threelistview = false;
					lvIndividualMenu3.setVisibility(View.GONE);
				}
			} else {
				tvScreen.setTextColor(getResources().getColor(R.color.tv_color_title_2));
				imgArrow3.setImageResource(R.drawable.arrow_down_gray);
				threelistview = false;
				lvIndividualMenu3.setVisibility(View.GONE);
			}
		}
	}
	
	private class OneListOnItemclick implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 0 is the "全部地区" entry inserted by addList with id 0, so picking it sends
			// area id 0. Position 1 maps to the first stored area.
			quyuId = areaResult.getArealist().get(position).getAreaId();
			getGdList(quyuId,sortId,level);
			areaAdapter1.setSelectItem(position);
			lvIndividualMenu1.setVisibility(View.GONE);
			onelistview = false;
		}
	}

	private class TwoListOnItemclick implements
	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Maps menu position to sort id by adding one. Tapping the third item (position 2)
			// sends sortId 3.
			sortId = position+1;
			getGdList(quyuId, sortId,level);
			textAdapter2.setSelectItem(position);
			lvIndividualMenu2.setVisibility(View.GONE);
			twolistview = false;
		}
	}
	
	private class ThreeListOnItemclick implements // 三级列表，按等级筛选
	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Uses the position unchanged. The first item sends level 0 and the second sends level
			// 1.
			level =  position;
			getGdList(quyuId, sortId,level);
			textAdapter3.setSelectItem(position);
			lvIndividualMenu3.setVisibility(View.GONE);
			threelistview = false;
		}
	}
	
	
	private class CuiRuListOnItemclick implements
	AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent  in = new Intent();
			// The row position indexes datas.getDatas(). That item's gd id is passed to
			// DetailsActivity under the key "gdid".
			in.putExtra("gdid", datas.getDatas().get(position).getGdId());
			in.setClass(getActivity(), DetailsActivity.class);
			startActivity(in);
		}
	}
}
