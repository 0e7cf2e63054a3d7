/*
 * Identity check step. Once the package com.eg.android.AlipayGphone is found installed and the
 * typed ID card number passes IdCardValidator, the number is posted with the stored login token,
 * and then an AlipayAuth authorization is started. The helper's listener drives the rest: a
 * granted auth code is passed on to fetch user info, and only a reply with no error and
 * is_certified equal to "T" records certification in preferences and advances the activity.
 * Failures show toasts or only re-enable the button, leaving the user on this step.
 */
package com.valsato.live.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.valsato.live.R;
import com.valsato.live.ValidateActivity;
import com.valsato.live.account.AlipayAuth;
import com.valsato.live.account.IdCardValidator;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.listener.ResultListener;
import com.valsato.live.bean.AliPayUserInfo;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_validate_2)
public class ValidateFragment2 extends BaseFragment {

    @ViewInject(R.id.et_validate_id_card_no)
    private EditText idCardInput;

    /**
     * Built in onAttach, so it exists before any button click can call startAuth.
     */
    private AlipayAuth alipayHelper;
    private ValidateActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ValidateActivity) getActivity();
        initAuthHelper();
    }

    @Event(R.id.btn_validate_2_next)
    private void toNextFragment(final View view) {
        // Disabled during the checks and the request; each exit path below turns it back on.
        view.setClickable(false);
        if (isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
            // Upper-cased after trimming, so a trailing lowercase check letter such as x is
            // validated as X.
            String idCard = idCardInput.getText().toString().trim().toUpperCase();
            if (IdCardValidator.isValidIdCard(idCard)) {
                RequestParams params = RequestFactory.createParams("https://www.backend.example/api/idcard");
                params.addParameter("number", idCard);
                // The token saved in preferences under "token" is sent with the number; the same
                // key is read again when fetching user info.
                params.addParameter("token", PrefsUtil.getString(getContext(), "token"));
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Any successful HTTP reply starts authorization; the reply body is not
                        // read.
                        view.setClickable(true);
                        startAuth();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        ToastUtil.showError(throwable);
                        view.setClickable(true);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        view.setClickable(true);
                    }

                    @Override
                    public void onFinished() {
                        view.setClickable(true);
                    }
                });
            } else {
                // An invalid number only re-enables the button; no message is shown here.
                view.setClickable(true);
            }
        } else {
            ToastUtil.showToast("您未安装支付宝!");
            view.setClickable(true);
        }
    }

    private void startAuth() {
        alipayHelper.startAlipayAuth(activity);
    }

    private void initAuthHelper() {
        alipayHelper = new AlipayAuth(new ResultListener() {
            @Override
            public void onData(Map<String, String> data) {
            }

            @Override
            public void onStatus(boolean success, String authCode) {
                if (success) {
                    // A granted authorization passes its auth code and the stored token on to
                    // fetchUserInfo.
                    alipayHelper.fetchUserInfo(authCode, PrefsUtil.getString(getContext(), "token"));
                } else {
                    // Toasts from these listener callbacks are posted through runOnUiThread, so
                    // they show on the main thread whichever thread delivers the callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("授权失败!");
                        }
                    });
                }
            }

            @Override
            public void onResult(String result) {
                AliPayUserInfo info = JSON.parseObject(result, AliPayUserInfo.class);
                final String err = info.getErr();
                // A non-null err takes precedence; the certification flag is checked only when err
                // is absent.
                if (err == null) {
                    // Compared with "T".equals, so a missing flag counts as not certified instead
                    // of failing.
                    if ("T".equals(info.getIs_certified())) {
                        // Saved before advancing, so later code can read is_certified from
                        // preferences.
                        PrefsUtil.put(activity, "is_certified", true);
                        String tag = getTag();
                        activity.onFragmentResult(tag, true);
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("您还未实名认证，请先完成支付宝的实名认证!");
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(err);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("支付宝授权异常!");
                    }
                });
            }
        });
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package (flags 0) for an exact name match; a null list or no match
        // gives false.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String pn = packageInfos.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        String tag = this.getTag();
        activity.onFragmentResult(tag, false);
        return true;
    }
}
