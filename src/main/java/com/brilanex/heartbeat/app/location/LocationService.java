/*
 * Wraps a single location client: callers build options, register a listener, then start and stop
 * it, and every call is forwarded to the same client.
 */
package com.brilanex.heartbeat.app.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装，全局一个（AppContext.locationService）
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    /**
     * 单次定位，需要地址（省、市、街道）
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // A fresh option is built on each call, so one caller's changes do not affect another's;
        // it reaches the client only when passed to setLocationOption.
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        return option;
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        // Listeners stay registered until unregisterListener is called, so each caller should
        // remove its own to avoid callbacks after it is gone.
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unregisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
