/*
 * Shows orders in two tabs, incomplete and history, hosted by a FragmentTabHostTwo. Two intent
 * extras steer it: "cc" equal to 1 opens the history tab first, and "type" equal to 2 signs the
 * user out when the screen is left by either the navigation back item or the system back key.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.frag.order.HistoryOrderFragment;
import com.calraria.yndj.frag.order.NoCompleteFragment;
import com.calraria.yndj.widget.FragmentTabHostTwo;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

public class OrderActivity extends BaseNavActivity {
	FragmentTabHostTwo mTabHost;
	private final String TAB_NO_COMPLETE = "TAB_NO_COMPLETE";
	private final String TAB_HISTORY_ORDER = "TAB_HISTORY_ORDER";
	/**
	 * Value 2 makes both exit paths call signOut before finishing; any other value just finishes.
	 */
	private int type;
	/**
	 * Only 1 has an effect, selecting the history tab; 0 or any other value keeps the first tab.
	 */
	int cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("我的订单");
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		cc = intent.getIntExtra("cc", 0);
		initWidget();

	}

	private void initWidget() {
		mTabHost = (FragmentTabHostTwo) findViewById(android.R.id.tabhost);
		// setup must precede addTab so that the host knows the fragment manager and the content
		// container for the tab fragments.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.addTab(createTab(TAB_NO_COMPLETE, R.string.tab_title_complete),
				NoCompleteFragment.class, null);
		mTabHost.addTab(
				createTab(TAB_HISTORY_ORDER, R.string.tab_title_history),
				HistoryOrderFragment.class, null);
		// Tabs are indexed in the order they were added, so index 1 is the history tab.
		if(cc == 1){
			mTabHost.setCurrentTab(1);
		}
	}

	/**
	 * Builds a tab spec whose indicator is inflated from tab_host_discount without attaching it,
	 * and then sets its title text.
	 */
	private TabHost.TabSpec createTab(final String tag, int titleResId) {
		TabHost.TabSpec ts = mTabHost.newTabSpec(tag);
		LayoutInflater li = LayoutInflater.from(this);
		View indicator = li.inflate(R.layout.tab_host_discount,mTabHost.getTabWidget(), false);
		ts.setIndicator(indicator);
		TextView title = (TextView) indicator.findViewById(R.id.tab_indecator_title);
		title.setText(titleResId);
		return ts;
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.back.getId()) {
			if(type == 2){
				((YNApplication) getApplication()).signOut(this);
				finish();
			}else{
				finish();
			}

		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Mirrors onItemClick so that the system back key applies the same type-2 sign-out as the
		// navigation back item.
		if(type == 2){
			((YNApplication) getApplication()).signOut(this);
			finish();
		}else{
			finish();
		}
	}

}
