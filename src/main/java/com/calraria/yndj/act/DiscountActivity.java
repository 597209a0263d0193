/*
 * Hosts three coupon lists in a FragmentTabHost, with one tab each for unused, used and expired
 * coupons. Each tab comes from createTab, which uses a shared indicator layout and a title string.
 * The nav bar's back item closes the screen.
 */
package com.calraria.yndj.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.yndj.R;
import com.calraria.yndj.frag.discount.AlreadyUseFragment;
import com.calraria.yndj.frag.discount.BeOverdueFragment;
import com.calraria.yndj.frag.discount.NoUseFragment;
import com.calraria.yndj.widget.FragmentTabHost;
import com.calraria.yndj.widget.NavItems;
import com.calraria.yndj.widget.NavigationBar;

/**
 * 优惠券
 */
public class DiscountActivity extends BaseNavActivity {

	private final String TAB_NO_USE = "TAB_NO_USE";
	private final String TAB_USE = "TAB_USE";
	private final String TAB_BE_OVERDUE = "TAB_BE_OVERDUE";

	FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		NavigationBar nb = getNavigationBar();
		nb.addFromLeft(NavItems.back);
		nb.setTitle("优惠券");
		
		initWidget();
	}

	private void initWidget() {
		// setup must run before addTab, because it gives the host the fragment manager and the
		// tabcontent container that each tab's fragment is placed in. The tabs appear in the order
		// added, and no fragment gets arguments.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		mTabHost.addTab(createTab(TAB_NO_USE, R.string.tab_title_no_use), NoUseFragment.class, null);
		mTabHost.addTab(createTab(TAB_USE, R.string.tab_title_use), AlreadyUseFragment.class, null);
		mTabHost.addTab(createTab(TAB_BE_OVERDUE, R.string.tab_title_be_overdue), BeOverdueFragment.class, null);
	}

	@Override
	public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.back.getId()) {
			this.finish();
		}
	}

	/**
	 * Inflates tab_host_discount against the tab widget without attaching it, so the widget's
	 * layout params apply once the view becomes the indicator, then writes the title into it; the
	 * tag identifies the tab within the host.
	 */
	private TabHost.TabSpec createTab(String tag, int titleResId) {
		TabHost.TabSpec ts = mTabHost.newTabSpec(tag);
		LayoutInflater li = LayoutInflater.from(this);
		View iv = li.inflate(R.layout.tab_host_discount, mTabHost.getTabWidget(), false);
		ts.setIndicator(iv);
		TextView title = (TextView) iv.findViewById(R.id.tab_indecator_title);
		title.setText(titleResId);
		return ts;

	}

}
