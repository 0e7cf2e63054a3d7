/*
 * Wraps the app's LocationService: it registers a listener, applies the default option, and starts
 * or stops updates. destroy also removes the listener.
 */
package com.valsato.live.account;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;

public class LocationHelper {
    private final com.valsato.live.service.LocationService client;
    /**
     * Holds only the most recent listener given to setListener. destroy removes that one, and any
     * earlier listener added to the client stays registered.
     */
    private BDAbstractLocationListener listener;

    public LocationHelper(Context context) {
        this.client = new com.valsato.live.service.LocationService(context);
    }

    public void setListener(BDAbstractLocationListener listener) {
        this.listener = listener;
        client.addListener(listener);
    }

    public void requestLocation() {
        client.setOption(client.getDefaultOption());
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }

    public void destroy() {
        if (listener != null) {
            client.removeListener(listener);
        }
        stop();
    }

}
