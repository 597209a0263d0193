package com.calraria.yndj.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calraria.yndj.utils.ImageUtility;

import java.util.ArrayList;

/**
 * 轮播图: ViewPager 里一页一张网络图片, startImageCycle() 后每 CYCLE_DELAY 毫秒翻到下一张
 * (最后一张之后回到第一张), pushImageCycle() 暂停。点击图片回调 ImageCycleViewListener。
 */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleViewListener {
        /**
         * @param position  图片在 setImageResources 列表里的位置
         * @param imageView 被点的图片
         */
        void onImageClick(int position, View imageView);
    }

    /** 自动翻页间隔 */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private ArrayList<String> mImageUrlList = new ArrayList<String>();
    private ImageCycleViewListener mListener;
    private final Handler mHandler = new Handler();

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            int count = mImageUrlList.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置要轮播的图片地址, 从第一张开始显示。
     */
    public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener listener) {
        mImageUrlList = imageUrlList;
        mListener = listener;
        mViewPager.setAdapter(new ImageCycleAdapter());
    }

    /** 开始(或继续)自动轮播 */
    public void startImageCycle() {
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    /** 暂停自动轮播 */
    public void pushImageCycle() {
        mHandler.removeCallbacks(mCycleTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pushImageCycle();
    }

    private class ImageCycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(position, v);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageUtility.loadImage(imageView, mImageUrlList.get(position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
