/*
 * Runs Alipay sign-in and two backend lookups for one ResultListener. startAlipayAuth reports an
 * auth code through onStatus. The caller then passes that code to fetchAuthInfo and, with a token,
 * to fetchUserInfo. Both lookups share request, which sends a GET and hands the raw reply text or
 * the error to the listener. The signed-in account is static, so every instance sees the code
 * setAccount last stored.
 */
package com.valsato.live.account;

import android.app.Activity;

import com.valsato.live.listener.ResultListener;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Alipay sign-in, then backend calls that turn its auth code into the user's details. No Alipay
 * SDK is in this build, so the sign-in step stands in for it: it reports the auth code of the
 * account a test set with setAccount, and otherwise fails as "Alipay not installed".
 * onStatus carries the sign-in result, onResult the backend's JSON (an AliPayUserInfo).
 */
public class AlipayAuth {
    /**
     * Shared by all instances; null means no Alipay account, which startAlipayAuth reports as a
     * failure.
     */
    private static String accountAuthCode;
    private ResultListener listener;

    public AlipayAuth(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The auth code the signed-in Alipay account returns; null signs out.
     */
    public static void setAccount(String authCode) {
        accountAuthCode = authCode;
    }

    public void startAlipayAuth(Activity activity) {
        // The result goes to onStatus at once, on the calling thread; on success the message is
        // the auth code itself.
        if (accountAuthCode == null) {
            listener.onStatus(false, "未安装支付宝");
        } else {
            listener.onStatus(true, accountAuthCode);
        }
    }

    /**
     * Reply {"openid": ..., "nickname": ...} or {"err": ...}.
     */
    public void fetchAuthInfo(String authCode) {
        RequestParams params = RequestFactory.create("http://www.app-server.example/oauth/alipay/authInfo");
        params.addParameter("auth_code", authCode);
        request(params);
    }

    /**
     * Reply {"is_certified": "T" or "F"} or {"err": ...}.
     */
    public void fetchUserInfo(String authCode, String token) {
        RequestParams params = RequestFactory.create("http://www.app-server.example/api/alipay/userInfo");
        params.addParameter("auth_code", authCode);
        params.addParameter("token", token);
        request(params);
    }

    /**
     * Only success and error reach the listener; a cancelled request reports nothing to it.
     */
    private void request(RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError(ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
