// Stand-in for the Baidu Location SDK's LocationClientOption (stubs/android): records the settings.
package com.baidu.location;

public class LocationClientOption {
    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean needAddress;
    private boolean needDeviceDirect;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public boolean isNeedDeviceDirect() {
        return needDeviceDirect;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
