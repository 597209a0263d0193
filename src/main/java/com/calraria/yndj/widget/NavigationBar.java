/*
 * Builds a top bar with a centred single-line title and two horizontal button boxes pinned to the
 * left and right edges, all created in the constructor. Callers add NavItem buttons to either
 * side. createItemView turns each item into a text, image or inflated view according to its
 * ResType, gives the view the item's id, and routes its click to the one listener set through
 * setNavgationListener. The listener is read at click time, so it can be set before or after
 * buttons are added.
 */
package com.calraria.yndj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calraria.yndj.R;

/**
 * 顶部导航栏: 居中标题, 左右两组按钮 (NavItem)。按钮按 ResType 生成:
 * string → 文字, drawable → 图片, layout → 填充该布局; 点击回调 NavgationListener。
 */
public class NavigationBar extends RelativeLayout {

    /**
     * 导航栏上的一个按钮, 由资源 id 和资源类型描述; getId() 用来区分按钮。
     */
    public interface NavItem {
        int getResId();

        ResType getResType();

        /**
         * Becomes the created view's id, so the button can be found with findViewById(getId());
         * two items with the same id would make that lookup return only one of them.
         */
        int getId();

        /**
         * Selects the branch in createItemView; layout is handled by the default branch, which
         * inflates the resource.
         */
        enum ResType {
            string, drawable, layout
        }
    }

    public interface NavgationListener {
        void onItemClick(View v, NavItem item, NavigationBar nav);
    }

    private TextView mTitleView;
    private LinearLayout mLeftBox;
    private LinearLayout mRightBox;
    /**
     * A single listener shared by every button; while it is null, clicks do nothing.
     */
    private NavgationListener mNavgationListener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidgets();
    }

    private void initWidgets() {
        // 布局里没给背景时用主题色
        if (getBackground() == null) {
            setBackgroundResource(R.color.navigation_bar);
        }
        // The minimum height holds even when the title is empty and no buttons are added.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.nav_bar_height));

        mLeftBox = new LinearLayout(getContext());
        mLeftBox.setOrientation(LinearLayout.HORIZONTAL);
        mLeftBox.setGravity(Gravity.CENTER_VERTICAL);
        // The boxes are full height, so each MATCH_PARENT button spans the bar and the box centres
        // its content vertically.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftBox, lp);

        mRightBox = new LinearLayout(getContext());
        mRightBox.setOrientation(LinearLayout.HORIZONTAL);
        mRightBox.setGravity(Gravity.CENTER_VERTICAL);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightBox, lp);

        // The title is added last, so it draws above the boxes where they overlap; ten ems with an
        // end ellipsis bounds its width.
        mTitleView = new TextView(getContext());
        mTitleView.setTextColor(getResources().getColor(R.color.nav_bar_text));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.nav_bar_title_text_size));
        mTitleView.setSingleLine(true);
        mTitleView.setMaxEms(10);
        mTitleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitleView, lp);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 加在左侧, 依次从左往右排。
     */
    public void addFromLeft(NavItem item) {
        // Appending places each new item to the right of the earlier ones.
        mLeftBox.addView(createItemView(item, mLeftBox));
    }

    /**
     * 加在右侧, 依次从右往左排。
     */
    public void addFromRight(NavItem item) {
        // Inserting at index 0 puts each new item left of the earlier ones, so the first item
        // added stays at the right edge.
        mRightBox.addView(createItemView(item, mRightBox), 0);
    }

    public void setNavgationListener(NavgationListener l) {
        mNavgationListener = l;
    }

    /**
     * parent is used only by the inflate branch: it supplies layout params without attaching the
     * view (attachToRoot false), because addFromLeft and addFromRight add the view themselves.
     */
    private View createItemView(final NavItem item, ViewGroup parent) {
        View v;
        int padding = getResources().getDimensionPixelSize(R.dimen.nav_bar_item_padding);
        switch (item.getResType()) {
            case string:
                TextView tv = new TextView(getContext());
                tv.setText(item.getResId());
                tv.setTextColor(getResources().getColor(R.color.nav_bar_text));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.nav_bar_item_text_size));
                tv.setGravity(Gravity.CENTER);
                // Horizontal padding only, so the touch area widens while the text stays
                // vertically centred in the full-height view.
                tv.setPadding(padding, 0, padding, 0);
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                v = tv;
                break;
            case drawable:
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(item.getResId());
                // CENTER_INSIDE shrinks a large icon to fit but never enlarges a small one.
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setPadding(padding, 0, padding, 0);
                iv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                v = iv;
                break;
            default:
                // Inflated layouts keep their own params and styling; only the id and the click
                // handler below are applied to them.
                v = LayoutInflater.from(getContext()).inflate(item.getResId(), parent, false);
                break;
        }
        // 视图 id 取按钮 id, 便于按 id 找到按钮
        v.setId(item.getId());
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNavgationListener != null) {
                    mNavgationListener.onItemClick(view, item, NavigationBar.this);
                }
            }
        });
        return v;
    }
}
