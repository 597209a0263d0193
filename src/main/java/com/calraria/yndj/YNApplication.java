/*
 * Sets up the process-wide image loader and the Baidu map SDK when the app starts, and provides
 * session helpers that activities call through the application object. Push is started only by
 * onLoginFinish, after login, and is stopped by logout. logout can also clear the login flag and
 * restart the login screen in a fresh task. The signOut variants bring MainActivity back to the
 * top of the existing stack.
 */
package com.calraria.yndj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calraria.yndj.act.LoginActivity;
import com.calraria.yndj.act.MainActivity;
import com.calraria.yndj.common.CommonParams;
import com.calraria.yndj.common.LocationProvider;
import com.calraria.yndj.profile.AppProfile;
import com.calraria.yndj.push.PushManager;

import java.io.File;

public class YNApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // The image loader is set up before any activity runs, so ImageLoader.getInstance() is
        // ready wherever images are shown.
        initImageLoader(getApplicationContext());

        //初始化百度地图
        SDKInitializer.initialize(getApplicationContext());
    }

    /**
     * Static, so it needs only a context. It configures 3 worker threads just below normal
     * priority, run in FIFO order, keeping one cached size per image in memory. It uses a 2 MB LRU
     * memory cache and a disk cache under CommonParams.DIR_IMAGES_CACHE, naming files by hash
     * code.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(new File(CommonParams.DIR_IMAGES_CACHE)))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
    }

    private void initPush() {
        PushManager.getInstance().startPush(getApplicationContext());
    }

    private void stopPush() {
        PushManager.getInstance().stopPush(getApplicationContext());
    }

    /**
     * Push does not start in onCreate; it waits for this call after a successful login.
     */
    public void onLoginFinish(Context context) {
        // start push
        initPush();
    }

    public void onLocation(Context context) {
        new LocationProvider(context).startLocation();
    }

    /**
     * Push stops whatever the flag is. Only a true flag clears the login state and opens
     * LoginActivity.
     */
    public void logout(Context context, boolean goToLooinPage) {
        // stop push
        stopPush();

        if (goToLooinPage) {
            AppProfile.getInstance(this).setIsLogin(false);

            Intent intent = new Intent(context, LoginActivity.class);
            // CLEAR_TASK takes effect only with NEW_TASK. Together they drop the whole back stack,
            // so Back cannot return to screens that were open while logged in.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    public void signOut(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes every activity above an existing MainActivity instead of stacking a
        // new copy on top.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void signOutTwo(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The only difference from signOut is the "type" extra set to 101.
        intent.putExtra("type", 101);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void signOutThree(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


}
