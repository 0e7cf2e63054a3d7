/*
 * State codes for onUsbStateChange and a callback for incoming IUsbData. SCREEN_FAILE_ASYNC and
 * LOG share the value 0.
 */
package com.valsato.sdk.callback;

import com.valsato.sdk.bean.IUsbData;

public interface IControlCallback {
    int LOG = 0;
    int SUCCESS = 1;
    int CLOSE = 2;
    int OPEN_FAILE = 3;
    int PERMISSION_REJECT = 4;
    int SCREEN_FAILE_ASYNC = 0;
    int SCREEN_SUCCESS_SYNC = 5;
    int SCREEN_SUCCESS_ASYNC = 6;
    int SCREEN_FAILE_SYNC = 7;
    void onUsbStateChange(int state, String info);
    void onNewData(IUsbData ioData);
}
