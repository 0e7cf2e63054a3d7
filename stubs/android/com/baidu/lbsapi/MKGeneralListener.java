// Stand-in for the Baidu panorama SDK's MKGeneralListener (stubs/android).
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int state);
}
