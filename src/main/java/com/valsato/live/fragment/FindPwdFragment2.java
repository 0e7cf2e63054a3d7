/*
 * Second recovery step: takes a six-character code, either typed or filled in by an SMS receiver,
 * and verifies it against the phone number saved in step one. On success it stores the returned
 * token in findPwdData for step three, then advances. The receiver is registered in onResume and
 * removed in onPause, so it only listens while this step is in the foreground.
 */
package com.valsato.live.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valsato.live.FindPwdActivity;
import com.valsato.live.R;
import com.valsato.live.account.SmsAuth;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.listener.KeyValueListener;
import com.valsato.live.receiver.SMSReceiver;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_find_pass_2)
public class FindPwdFragment2 extends BaseFragment {

    @ViewInject(R.id.et_find_pwd_verification_code)
    private EditText codeInput;

    private FindPwdActivity activity;
    private SMSReceiver smsReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FindPwdActivity) getActivity();
        // Fills in the verification code from an incoming SMS
        smsReceiver = new SMSReceiver(new KeyValueListener() {
            @Override
            public void onKeyValue(String key, String value) {
                // Each SMS body goes through extractVerificationCode, and the result replaces
                // whatever is in the input.
                String code = smsReceiver.extractVerificationCode(value);
                codeInput.setText(code);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The highest allowed priority places this receiver early in the ordered SMS broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Event(R.id.btn_find_pwd_2_next)
    private void toNextFragment(View view) {
        view.setClickable(false);
        String code = codeInput.getText().toString().trim();
        verifyCode(code, view);
    }

    /**
     * Returns false when the code is rejected locally, and true once the server request is sent,
     * not when it succeeds.
     */
    private boolean verifyCode(String code, final View view) {
        if (TextUtils.isEmpty(code)) {
            view.setClickable(true);
            ToastUtil.showToast(getString(R.string.error_code_empty));
            return false;
        }
        // Only the length is checked here: "12345" is rejected, while "123456" or any other six
        // characters go to the server.
        if (code.length() != 6) {
            ToastUtil.showToast(getString(R.string.error_code_wrong));
            view.setClickable(true);
            return false;
        }
        SmsAuth.verifyCode(activity.findPwdData.getPhoneNo(), code, new SmsAuth.SmsTokenCallback() {
            @Override
            public void onResult(boolean success, String token) {
                view.setClickable(true);
                if (success) {
                    activity.findPwdData.setToken(token);
                    String tag = getTag();
                    activity.goToStep(tag, true);
                } else {
                    ToastUtil.showToast(getString(R.string.error_code_wrong));
                }
            }

            @Override
            public void onError(Throwable error) {
                view.setClickable(true);
            }
        });
        return true;
    }

    @Override
    public boolean onBackPressed() {
        String tag = this.getTag();
        activity.goToStep(tag, false);
        return true;
    }
}
