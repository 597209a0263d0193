package com.calraria.yndj.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载：通过 Universal Image Loader（在 YNApplication 中配置）显示网络图片，
 * 使用其内存与磁盘缓存。
 */
public class ImageUtility {
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ImageUtility() {
    }

    /**
     * Loads url into iv. A null url leaves the view empty.
     */
    public static void loadImage(ImageView iv, String url) {
        ImageLoader.getInstance().displayImage(url, iv, OPTIONS);
    }

    /**
     * Loads url into iv, showing defaultResId while loading, for a null/empty url and on failure.
     */
    public static void loadImage(ImageView iv, String url, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(OPTIONS)
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .build();
        ImageLoader.getInstance().displayImage(url, iv, options);
    }
}
