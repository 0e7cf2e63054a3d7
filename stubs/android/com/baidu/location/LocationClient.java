// Stand-in for the Baidu Location SDK's LocationClient (stubs/android): while started, it reports the
// device position a test sets with setLocation to its listeners, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private static final List<LocationClient> started = new ArrayList<>();
    private static BDLocation current;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    /**
     * Stand-in only: the device now is at this fix. Every started client reports it; a client
     * started later reports it first. Null clears it.
     */
    public static synchronized void setLocation(BDLocation location) {
        current = location;
        if (location != null) {
            for (LocationClient client : new ArrayList<>(started)) {
                client.report(location);
            }
        }
    }

    public synchronized void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public synchronized void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        synchronized (LocationClient.class) {
            if (!started.contains(this)) {
                started.add(this);
                if (current != null) {
                    report(current);
                }
            }
        }
    }

    public void stop() {
        synchronized (LocationClient.class) {
            started.remove(this);
        }
    }

    private boolean isStarted() {
        synchronized (LocationClient.class) {
            return started.contains(this);
        }
    }

    private void report(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isStarted()) {
                    return;
                }
                List<BDAbstractLocationListener> targets;
                synchronized (LocationClient.this) {
                    targets = new ArrayList<>(listeners);
                }
                for (BDAbstractLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
