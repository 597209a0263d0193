/*
 * Hosts the app's three fragment tabs once a session exists. onCreate first checks the saved login
 * flag; without it the user is sent to LoginActivity and this screen closes before any layout is
 * built. Otherwise it notifies the application, builds the tabs, applies an optional "type" extra
 * to pick the starting tab and starts an update check. Back must be pressed twice within 1.5
 * seconds to exit, and the second press saves the current coordinates first.
 */
package com.calraria.yndj.act;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.calraria.yndj.R;
import com.calraria.yndj.YNApplication;
import com.calraria.yndj.frag.ProjectFragment;
import com.calraria.yndj.frag.ProlactinDivisionFragment;
import com.calraria.yndj.frag.UserCenterFragment;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.utils.Utils;
import com.calraria.yndj.widget.FragmentTabHost;
import com.calraria.yndj.widget.NavigationBar;

public class MainActivity extends BaseNavActivity {
    private static final String TAB_PROJECT = "TAB_PROJECT";
    private static final String TAB_PROLACTIN_DIVISION = "TAB_PROLACTIN_DIVISION";
    private static final String TAB_USER_CENTER = "TAB_USER_CENTER";
	/**
	 * Time of the last unconfirmed back press; it starts at 0, so the first press always only
	 * shows the hint.
	 */
	private long lastBackTime;
	private AppProfile mAppProfile;
	/**
	 * Read from the launching intent; 101 opens on the second tab, any other value (default 0) on
	 * the first.
	 */
	int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppProfile = AppProfile.getInstance(this);
        if (!checkSession()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            ((YNApplication) getApplication()).onLoginFinish(this);
            setContentView(R.layout.activity_main);
            type = getIntent().getIntExtra("type", 0);
            initWidget();
            
            setFocusUpdate();
        }
    }
    
    private boolean checkSession() {
        return mAppProfile.isLogin();
    }

    private void initWidget() {
        // Must be assigned before createTab runs, since that method asks this host for new specs
        // and its tab widget.
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.addTab(createTab(TAB_PROJECT, R.string.tab_title_project, R.drawable.tab_icon_project),
                ProjectFragment.class, null);
        mTabHost.addTab(createTab(TAB_PROLACTIN_DIVISION, R.string.tab_title_Prolactin_Division, R.drawable.tab_icon_prolactin_division),
        		ProlactinDivisionFragment.class, null);
        mTabHost.addTab(createTab(TAB_USER_CENTER, R.string.tab_title_user_center, R.drawable.tab_icon_user_center),
                        UserCenterFragment.class, null);
        // Tabs are indexed in the order they were added, so index 1 is the
        // ProlactinDivisionFragment tab.
        if(type == 101){
        	mTabHost.setCurrentTab(1);
        }
    }
    private FragmentTabHost mTabHost;

    private TabHost.TabSpec createTab(String tag, int titleResId, int iconResId) {
        TabHost.TabSpec ts = mTabHost.newTabSpec(tag);
        // Inflated against the tab widget for its layout params but not attached; the spec uses it
        // as the tab's indicator view.
        View rootView = LayoutInflater.from(this).inflate(R.layout.tab_host_indecator,
                mTabHost.getTabWidget(), false);
        ts.setIndicator(rootView);
        TextView title = (TextView) rootView.findViewById(R.id.tab_indecator_title);
        title.setText(titleResId);
        Drawable d = getResources().getDrawable(iconResId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first; without this the icon would have empty bounds.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        title.setCompoundDrawables(null, d, null, null);
        return ts;
    }

    @Override
    public void onItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
    }
    
    private void setFocusUpdate(){
    	String update_mode = MobclickAgent.getConfigParams(this, "upgrade_mode");
        System.out.println("参数" + update_mode);
        // Lets the update check run over any connection, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        try {
            String versionName =
                this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

                @Override
                public void onClick(int status) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        long ct = System.currentTimeMillis();
        // Example: a press at 10000 ms stores that time and shows the hint; a second press at
        // 11200 ms is 1200 ms later, under 1500, so coordinates are saved and the activity
        // finishes, while one at 11600 ms only restarts the window.
        if (ct - lastBackTime < 1500L) {
            mAppProfile.setLon(String.valueOf(mAppProfile.getLongitude()));
        	mAppProfile.setLat(String.valueOf(mAppProfile.getLatitude()));
            finish();
        } else {
            lastBackTime = ct;
            Utils.toast(this, "再按一次退出程序");
        }
    }
}
