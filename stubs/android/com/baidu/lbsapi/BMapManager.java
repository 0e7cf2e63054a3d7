// Stand-in for the Baidu panorama SDK's BMapManager (stubs/android): the key check always reports
// a refusal, PERMISSION_REFUSED; there is no Baidu key server to ask.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    /** Stand-in only: the state reported for the key, which no server can authorise here. */
    public static final int PERMISSION_REFUSED = -1;

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(PERMISSION_REFUSED);
        return false;
    }
}
