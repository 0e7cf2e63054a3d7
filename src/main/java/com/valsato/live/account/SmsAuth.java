/*
 * Wraps the SMS verification-code requests used for phone sign-in: sendCode and sendCodeByType ask
 * the server to text a code, verifyCode posts the phone and code back for a token, and
 * isValidPhone checks the number format locally. Each request is built by RequestFactory, posted
 * asynchronously through xUtils, and answered on the given callback; every outcome except
 * cancellation also shows a toast. A null callback is allowed, in which case only the toast
 * appears. No state is kept between calls, so nothing links a verifyCode call to an earlier send.
 */
package com.valsato.live.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.R;
import com.valsato.live.bean.VerCode;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SmsAuth {

    /**
     * Posts the phone to the login code endpoint. The reply is parsed into VerCode: a non-null err
     * is toasted and passed to onMessage; otherwise the sent notice is toasted and onResult
     * reports whether suc was present, so a reply carrying neither field still reports false.
     */
    public static void sendCode(String phoneNumber, final SmsCodeCallback callback) {
        RequestParams params = RequestFactory.createParams("https://api.example/msg/login");
        params.addParameter("phone", phoneNumber);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                VerCode vcode = JSON.parseObject(json, VerCode.class);
                if (vcode.getErr()!=null) {
                    ToastUtil.showToast(vcode.getErr());
                    if (callback != null) {
                        callback.onMessage(vcode.getErr());
                    }
                } else {
                    ToastUtil.showToast(x.app().getResources().getString(R.string.ver_code_sended));
                    if (callback != null) {
                        boolean acceptable = vcode.getSuc() != null ? true : false;
                        callback.onResult(acceptable);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(ex);
                if (callback != null) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Same reply handling as sendCode, but type picks the endpoint: 2 uses the oauth message path,
     * 1 the mobile message path, and any other value, such as 0 or 3, falls back to the login path
     * that sendCode uses.
     */
    public static void sendCodeByType(String phoneNumber, int type,final SmsCodeCallback callback){
        RequestParams params=null;
        if(2==type){
             params = RequestFactory.createParams("https://api.example/oauth/msg");
        }else if(1==type){
              params = RequestFactory.createParams("https://api.example/msg/sendMobileMsg");
        }else {
              params = RequestFactory.createParams("https://api.example/msg/login");
        }
        params.addParameter("phone", phoneNumber);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                VerCode vcode = JSON.parseObject(json, VerCode.class);
                if (vcode.getErr()!=null) {
                    ToastUtil.showToast(vcode.getErr());
                    if (callback != null) {
                        callback.onMessage(vcode.getErr());
                    }
                } else {
                    ToastUtil.showToast(x.app().getResources().getString(R.string.ver_code_sended));
                    if (callback != null) {
                        boolean acceptable = vcode.getSuc() != null ? true : false;
                        callback.onResult(acceptable);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(ex);
                if (callback != null) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Unlike the send methods, the reply is read as a plain JSONObject, and failure is decided by
     * whether the err key exists, not by its value. On success the token is handed to the callback
     * before the suc text is toasted.
     */
    public static void verifyCode(String phone, String code, final SmsTokenCallback callback) {
        RequestParams params = RequestFactory.createParams("https://api.example/msg/verify");
        params.addParameter("phone", phone);
        params.addParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                JSONObject vcode= JSON.parseObject(json);
                if (vcode.containsKey("err")) {
                    ToastUtil.showToast(vcode.getString("err"));
                    if (callback != null) {
                        // A rejected code yields (false, null), so callers must check the flag
                        // before using the token.
                        callback.onResult(false, null);
                    }
                } else {

                    if (callback != null) {
                        String token = vcode.getString("token");
                        callback.onResult(true, token);
                    }
                    ToastUtil.showToast(vcode.getString("suc"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport and HTTP failures reach onError, not onResult, so a caller listening
                // only to onResult gets no answer for them.
                ToastUtil.showError(ex);

                if (callback != null) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * matches needs the whole string to fit: a 1, then one of 3, 4, 5, 7, 8 or 9, then nine
     * digits, eleven characters in all. For example 13812345678 passes, while 12812345678 (second
     * digit 2) and +8613812345678 (extra prefix) fail; null or empty input returns false before
     * the regex runs.
     */
    public static boolean isValidPhone(String src){
        if(TextUtils.isEmpty(src)) return false;
        String regex = "[1][345789]\\d{9}";
        return src.matches(regex);

    }

    /**
     * onMessage carries the server's err text, onError a request failure, and onResult whether the
     * server confirmed the send; a completed request fires exactly one of them.
     */
    public interface SmsCodeCallback {
        void onMessage(String msg);
        void onError(Throwable t);
        void onResult(boolean acceptable);
    }

    /**
     * The token is meaningful only when acceptable is true.
     */
    public interface SmsTokenCallback {
        void onError(Throwable t);
        void onResult(boolean acceptable, String token);
    }
}
