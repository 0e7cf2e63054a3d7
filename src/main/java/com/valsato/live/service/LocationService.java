/*
 * Thin wrapper over one Baidu LocationClient. Callers register listeners, apply an option with
 * setOption (usually getDefaultOption), then start and stop the client.
 */
package com.valsato.live.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps one Baidu LocationClient. The default option asks for high-accuracy bd09ll fixes every
 * 3 s with address and direction, which the listeners read.
 */
public class LocationService {
    private final LocationClient client;

    public LocationService(Context context) {
        // Using the application context keeps the client from holding on to whichever activity
        // created this service.
        client = new LocationClient(context.getApplicationContext());
    }

    public void addListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void removeListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public LocationClientOption getDefaultOption() {
        // A fresh option on each call, so a caller can adjust it before setOption without touching
        // anyone else's.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        return option;
    }

    public void setOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
