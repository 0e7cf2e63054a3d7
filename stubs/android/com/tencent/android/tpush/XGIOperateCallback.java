// Stand-in for the XG push SDK's XGIOperateCallback (stubs/android): the result of a push operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
