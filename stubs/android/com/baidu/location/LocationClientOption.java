// Stand-in for the Baidu Location SDK's LocationClientOption (stubs/android): takes the settings; the stand-in
// LocationClient reports only the fixes a test sets, so none of them is kept.
package com.baidu.location;

public class LocationClientOption {

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes. */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
