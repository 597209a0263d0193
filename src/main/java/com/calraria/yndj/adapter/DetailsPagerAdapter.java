/*
 * Serves a fixed list of fragments to a ViewPager: page i is list element i, and the page count is
 * the list size.
 */
package com.calraria.yndj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 详情页 ViewPager 的适配器, 页面依次为传入列表里的 Fragment。
 */
public class DetailsPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> list;

	public DetailsPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		// Kept by reference, not copied, so changes to the caller's list reach the pager only
		// after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}
