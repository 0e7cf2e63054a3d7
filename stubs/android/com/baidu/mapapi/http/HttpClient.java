// Stand-in for the Baidu Map SDK's HttpClient (stubs/android): the auth token the SDK's key check
// would hold (a test sets it; none until then) and the phone info appended to requests.
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.platform.comjni.util.AppMD5;

public class HttpClient {
    private static String authToken;

    /** Null until set. */
    public static String getAuthToken() {
        return authToken;
    }

    /** Stand-in only: the token the SDK's authorisation hands out. */
    public static void setAuthToken(String token) {
        authToken = token;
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
