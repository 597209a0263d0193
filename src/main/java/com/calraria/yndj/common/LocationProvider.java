/*
 * Gets the device's location through the Baidu LocationClient and saves the first successful fix.
 * The constructor configures the client and registers the listener, and startLocation begins
 * scanning. Each result goes from MyLocationListener to handlerNewLocation. A successful fix is
 * written to AppProfile as the current city and as coordinate strings, then sent to the server.
 * After that the listener is unregistered and the client stopped. A failed fix changes nothing,
 * and the client keeps running for the next scan.
 */
package com.calraria.yndj.common;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.calraria.yndj.api.API;
import com.calraria.yndj.net.HttpEngine;
import com.calraria.yndj.net.RequestEntity;
import com.calraria.yndj.profile.AppProfile;

public class LocationProvider {

    private static final String TAG = "LocationProvider";

    private AppProfile mAppProfile;

    private LocationClient mLocationClient;

    /**
     * Registered in the constructor and unregistered after the first successful fix.
     */
    public BDLocationListener myListener = new MyLocationListener();

    public LocationProvider(Context context) {
        mAppProfile = AppProfile.getInstance(context.getApplicationContext());
        mLocationClient = new LocationClient(context.getApplicationContext());
        initLoctionClient(mLocationClient);
        mLocationClient.registerLocationListener( myListener );    //注册监听函数
    }

    public void startLocation() {
        mLocationClient.start();
    }

    /**
     * Passed to setScanSpan as the period between repeated scans while the client is running.
     */
    private static final int SCAN_INTERVAL =1200000;

    private void initLoctionClient(LocationClient lc){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式 高精度，低功耗，仅设备
        option.setCoorType(CommonParams.BAIDU_LOCATION_COOR_TYPE);
        option.setScanSpan(SCAN_INTERVAL);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        // Tells the client whether to keep running when the process is killed. Together with
        // setLocationNotify(false), this decides when results are delivered, alongside the scan
        // span.
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        lc.setLocOption(option);
        Log.i(TAG,"initLoctionClient");
    }


    /**
     * Only GPS, network and offline results count as success. The three listed error types set a
     * message that is only logged. Any other type leaves both msg null and locSuccess false.
     */
    private void handlerNewLocation(BDLocation loc){

        boolean locSuccess = false;
        String msg = null;
        switch(loc.getLocType()){
            case BDLocation.TypeGpsLocation:
            case BDLocation.TypeNetWorkLocation:
            case BDLocation.TypeOffLineLocation:
                locSuccess = true;
                break;
            case BDLocation.TypeCriteriaException:
                msg = "Error:请确认手机网络通常，且不是飞行模式";
                break;
            case BDLocation.TypeNetWorkException:
                msg = "Error:网络不同导致定位失败，请检查网络是否通畅";
                break;
            case BDLocation.TypeServerError:
                msg = "Error:定位服务出现错误";
                break;
        }

        Log.i(TAG,"newLocation:("+loc.getLatitude()+","+loc.getLongitude()
                +"), success:"+locSuccess
                +",city:"+loc.getCity()
                +"--msg:"+msg);

        System.out.println("+++++++++++++++++++++++++"+"newLocation:("+loc.getLatitude()+","+loc.getLongitude()
                +"), success:"+locSuccess
                +",city:"+loc.getCity()
                +"--msg:"+msg);

        // A failed fix keeps the city and coordinates of the last good one.
        if (!locSuccess) {
            return;
        }
        mAppProfile.setDangQianCityName(loc.getCity());

        // Each coordinate is turned into a decimal string and stored under two profile keys, so
        // readers of either key see the same value.
        String longitude = loc.getLongitude()+"";
        mAppProfile.setLongitude(longitude);
        mAppProfile.setLon(longitude);

        String latitude = loc.getLatitude()+"";
        mAppProfile.setLatitude(latitude);
        mAppProfile.setLat(latitude);

        System.out.println("latitude"+latitude);
        System.out.println("longitude"+longitude);

        if(locSuccess){
            // The update request is queued with no callback, so its result is not used. The client
            // then stops, and no further fixes arrive unless it is started again.
            RequestEntity req = API.updateLocation(mAppProfile.getUserID(), loc.getLongitude(), loc.getLatitude());

            HttpEngine.getInstance().enqueue(req, null);
            mLocationClient.unRegisterLocationListener( myListener );  //注销掉监听
            mLocationClient.stop();
        }

    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i(TAG,"onReceiveLocation:"+location);
            System.out.println("///////////////////////////////////////////////////////////////////");
            handlerNewLocation(location);
        }
    }

}
