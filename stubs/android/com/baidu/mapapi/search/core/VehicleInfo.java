// Stand-in for the Baidu Map SDK's VehicleInfo (stubs/android): the line a transit step rides.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
