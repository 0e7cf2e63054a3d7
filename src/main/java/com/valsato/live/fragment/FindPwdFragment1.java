/*
 * First step of password recovery: checks the typed phone number, asks SmsAuth to text a code to
 * it, and on success stores the number in the activity's shared findPwdData and moves forward with
 * goToStep. Later steps read that stored number.
 */
package com.valsato.live.fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valsato.live.FindPwdActivity;
import com.valsato.live.R;
import com.valsato.live.account.SmsAuth;
import com.valsato.live.account.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_find_pass_1)
public class FindPwdFragment1 extends BaseFragment {

    @ViewInject(R.id.et_find_pwd_phone_number)
    private EditText phoneInput;

    private FindPwdActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FindPwdActivity) getActivity();
    }

    @Event(R.id.btn_find_pwd_1_next)
    private void toNextFragment(final View view) {
        // Disabled to stop repeat sends; every callback below and the invalid-number branch turn
        // it back on.
        view.setClickable(false);
        // Read before the asynchronous call, so the step tag is fixed at click time.
        final String tag = getTag();
        final String phone = phoneInput.getText().toString().trim();
        if (SmsAuth.isValidPhone(phone)) {
            SmsAuth.sendCode(phone, new SmsAuth.SmsCodeCallback() {
                @Override
                public void onResult(boolean success) {
                    view.setClickable(true);
                    if (success) {
                        activity.findPwdData.setPhoneNo(phone);
                        activity.goToStep(tag, true);
                    }
                }

                @Override
                public void onMessage(String message) {
                    // A message re-enables the button but does not advance the step.
                    view.setClickable(true);
                }

                @Override
                public void onError(Throwable error) {
                    view.setClickable(true);
                }
            });
        } else {
            ToastUtil.showToast(getString(R.string.error_phone_number_wrong));
            view.setClickable(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        String tag = this.getTag();
        // Reports a backward move for this step and always consumes the key.
        activity.goToStep(tag, false);
        return true;
    }

}
