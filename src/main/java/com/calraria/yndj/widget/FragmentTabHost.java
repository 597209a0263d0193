package com.calraria.yndj.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 每个 tab 对应一个 support Fragment 的 TabHost, 放在 setup 时给定的容器里。
 * 切换时离开的 Fragment 被 detach (视图销毁), 再回来时 attach 重建视图。
 * 用法: setup(ctx, fm, containerId) 之后再 addTab(spec, FragmentClass, args)。
 * 第一个 tab 加入时即成为当前 tab, 其 Fragment 随 Activity 启动 (onStart) 显示出来。
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** tab 自身的内容是个空视图, 真正的内容是 Fragment 的视图 */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private TabInfo mLastTab;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        // Activity 重建时 FragmentManager 已恢复了该 tag 的 Fragment: 沿用它, 先收起来,
        // 轮到它时再显示
        info.fragment = mFragmentManager.findFragmentByTag(tag);
        if (info.fragment != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            hideTab(ft, info.fragment);
            ft.commit();
        }

        mTabs.add(info);
        // 第一个 tab 加入时 TabHost 会 setCurrentTab(0), 由 onTabChanged 放入它的 Fragment
        super.addTab(tabSpec);
        // 若没有这次回调 (如 Robolectric 的 TabHost), 在这里放入当前 tab 的 Fragment
        if (mLastTab == null) {
            onTabChanged(getCurrentTabTag());
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab == null || newTab == mLastTab) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            hideTab(ft, mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            showTab(ft, newTab.fragment);
        }
        mLastTab = newTab;
        ft.commit();
        // 立即执行: 点 tab 时马上切过去; 在 onCreate 里切走的 tab 也就不会再建视图
        mFragmentManager.executePendingTransactions();
    }

    /** 离开的 tab: 拆下 Fragment (保留实例, 销毁视图) */
    protected void hideTab(FragmentTransaction ft, Fragment fragment) {
        ft.detach(fragment);
    }

    /** 回到之前建过的 tab: 重新装上 Fragment */
    protected void showTab(FragmentTransaction ft, Fragment fragment) {
        ft.attach(fragment);
    }
}
