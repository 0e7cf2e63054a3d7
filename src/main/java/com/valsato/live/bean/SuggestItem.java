/*
 * Plain bean for one search suggestion, holding its position as a Baidu LatLng.
 */
package com.valsato.live.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * A search suggestion: a place name, its address and position.
 */
public class SuggestItem {
    private String name;
    private String address;
    /**
     * Null until set, so a suggestion without a position has no LatLng to place on the map.
     */
    private LatLng latLng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
