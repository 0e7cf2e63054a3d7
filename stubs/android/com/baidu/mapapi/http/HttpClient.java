// Stand-in for the Baidu Map SDK's HttpClient (stubs/android): no auth token, since there is no key
// server to authorise the map key here, and the phone info appended to requests.
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.platform.comjni.util.AppMD5;

public class HttpClient {
    /** Always null: no key authorisation hands out a token here. */
    public static String getAuthToken() {
        return null;
    }

    /** Query parameters describing the device, each starting with '&'. */
    public static String getPhoneInfo() {
        return "&mb=" + AppMD5.encodeUrlParamsValue(Build.MODEL) + "&os=Android" + Build.VERSION.SDK_INT;
    }

    public enum HttpStateError {
        NETWORK_ERROR, SERVER_ERROR
    }

    public abstract static class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }
}
