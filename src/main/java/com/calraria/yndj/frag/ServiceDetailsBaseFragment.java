/*
 * Tracks whether a pager page is shown to the user and calls lazyLoad each time it becomes
 * visible.
 */
package com.calraria.yndj.frag;

/**
 * 详情页 ViewPager 里各页的基类, 做懒加载: 页面对用户可见时 (FragmentPagerAdapter 调
 * setUserVisibleHint(true)) 才调 lazyLoad()。子类在 lazyLoad 里自行判断视图是否已建好、
 * 是否已加载过, 并在 onCreateView 末尾也调一次 lazyLoad。
 */
public abstract class ServiceDetailsBaseFragment extends BaseFragment {

    /** 当前页是否对用户可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before lazyLoad so the subclass can read it there; when the page is swiped away
        // it turns false and lazyLoad is not called.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /** 可见时加载数据 */
    protected abstract void lazyLoad();
}
