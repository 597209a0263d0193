/*
 * Stand-in for the Baidu Location SDK (com.baidu.location), which is not served from a public
 * repository. Only the members the app calls.
 *
 * There is no device position here: start() hands each registered listener one network fix
 * made from system properties
 *   yndj.location.lat  (default "22.543099")
 *   yndj.location.lon  (default "114.057868")
 *   yndj.location.city (default "深圳市")
 * The default is a city centre the replacement server knows. Like the real SDK the fix arrives
 * asynchronously, posted to the main looper.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端。
 */
public class LocationClient {

    public static final String PROP_LAT = "yndj.location.lat";
    public static final String PROP_LON = "yndj.location.lon";
    public static final String PROP_CITY = "yndj.location.city";

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stored but never read, so scan span and other options have no effect; the real client
     * follows them.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Each start() call gives one fix; the real client keeps reporting while started when the
     * option sets a scan span.
     */
    public void start() {
        started = true;
        final BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                Double.parseDouble(System.getProperty(PROP_LAT, "22.543099")),
                Double.parseDouble(System.getProperty(PROP_LON, "114.057868")),
                System.getProperty(PROP_CITY, "深圳市"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Stopped before the fix arrived: no callback, as with the real client.
                if (!started) {
                    return;
                }
                // A copy, because a listener may unregister itself (and stop the client) inside
                // its callback.
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
