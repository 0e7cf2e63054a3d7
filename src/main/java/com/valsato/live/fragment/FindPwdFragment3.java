/*
 * Final recovery step: checks the new password's length, then posts it to the reset endpoint
 * together with the phone number and token that steps one and two stored in findPwdData. The JSON
 * reply decides whether a success or an error message is shown and whether the activity advances.
 */
package com.valsato.live.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.FindPwdActivity;
import com.valsato.live.R;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_find_pass_3)
public class FindPwdFragment3 extends BaseFragment {

    @ViewInject(R.id.et_find_pwd_new)
    private EditText passwordInput;

    private FindPwdActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FindPwdActivity) getActivity();
    }

    @Event(R.id.btn_find_pwd_3_ok)
    private void toNextFragment(View view) {
        // Disabled while the request runs; each early return and each callback re-enables it.
        view.setClickable(false);
        // Trimmed before checking, so surrounding spaces count neither toward the length nor
        // toward the stored password.
        String password = passwordInput.getText().toString().trim();
        resetPassword(password, view);
    }

    @Override
    public boolean onBackPressed() {
        String tag = this.getTag();
        activity.goToStep(tag, false);
        return true;
    }

    private void resetPassword(String password, final View view) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getString(R.string.error_pwd_empty));
            view.setClickable(true);
            return;
        }
        // Length is bounded to 8 through 16 characters inclusive: "abc1234" (7) is rejected, while
        // "abcd1234" (8) and any 16-character value are sent.
        if (password.length() < 8 || password.length() > 16) {
            ToastUtil.showToast(getString(R.string.error_pwd_length));
            view.setClickable(true);
            return;
        }
        // The phone number and the token must already be set by the earlier steps; they are sent
        // as they are.
        RequestParams params = RequestFactory.createParams("https://www.backend.example/resetPassword");
        params.addParameter("phone", activity.findPwdData.getPhoneNo());
        params.addParameter("password", password);
        params.addParameter("token", activity.findPwdData.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view.setClickable(true);
                // The reply holds a "suc" message or an "err" message. Either one is shown, and
                // the step advances only on "suc".
                JSONObject reply = JSON.parseObject(result);
                if (reply.containsKey("suc")) {
                    ToastUtil.showToast(reply.getString("suc"));
                } else {
                    ToastUtil.showToast(reply.getString("err"));
                    return;
                }
                String tag = getTag();
                activity.goToStep(tag, true);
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
    }

}
