// Stand-in for the Baidu Map SDK's Marker (stubs/android): records position, icon and extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    /**
     * Fixed once built here; the SDK's Marker can swap it with setIcon.
     */
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
