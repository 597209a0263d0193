package com.calraria.yndj.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

/**
 * 同 FragmentTabHost, 但切换时只隐藏/显示 Fragment, 不销毁其视图:
 * 各 tab 的 Fragment 一直活着, 保留已加载的页面和注册的广播接收器。
 */
public class FragmentTabHostTwo extends FragmentTabHost {

    public FragmentTabHostTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void hideTab(FragmentTransaction ft, Fragment fragment) {
        ft.hide(fragment);
    }

    @Override
    protected void showTab(FragmentTransaction ft, Fragment fragment) {
        ft.show(fragment);
    }
}
