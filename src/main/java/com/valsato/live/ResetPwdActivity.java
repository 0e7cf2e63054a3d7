/*
 * Changes the signed-in user's password. The commit button reads the old and new password, checks
 * them locally, then posts them with the stored token to the password update endpoint. The button
 * stays unclickable from the tap until either the input is rejected or the request reports back,
 * so a second tap cannot send a duplicate request. A reply with an err key is shown as a toast.
 * Any other reply shows the success message and closes the screen.
 */
package com.valsato.live;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Class for reset password function
 *
 */
@ContentView(R.layout.activity_reset_pwd)
public class ResetPwdActivity extends BaseActivity {
    
    @ViewInject(R.id.et_reset_old_pwd)
    private EditText oldPwdEdit;
    @ViewInject(R.id.et_reset_new_pwd)
    private EditText newPwdEdit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }
    
    @Event(R.id.btn_reset_commit)
    private void resetPwd(final View view) {
        // Disabled first so that repeated taps do nothing while validation or the request is
        // running; every exit path below turns it back on.
        view.setClickable(false);
        // Both values are trimmed, so surrounding spaces never reach the server and a password
        // made only of spaces counts as empty.
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        if (validateInput(oldPwd, newPwd)) {
            RequestParams params = RequestFactory.createParams("https://www.service.example/api/updatePassword");
            params.addParameter("token", PrefsUtil.getString(this, "token"));
            params.addParameter("password", oldPwd);
            params.addParameter("newPassword", newPwd);
            
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    view.setClickable(true);
                    JSONObject res = JSON.parseObject(s);
                    // A reply with an err field still arrives through onSuccess, so the field must
                    // be checked before the change is treated as done.
                    if (res.containsKey("err")) {
                        ToastUtil.showToast(res.getString("err"));
                    } else {
                        ToastUtil.showToast(getResources().getString(R.string.reset_pwd_success));
                        ResetPwdActivity.this.finish();
                    }
                }
                
                @Override
                public void onError(Throwable throwable, boolean b) {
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
            view.setClickable(true);
        }
    }
    
    @Event(R.id.tv_reset_back)
    private void back(View view) {
        ResetPwdActivity.this.finish();
    }
    
    /**
     * Returns true only when both fields are non-empty and the new password is 8 to 16 characters
     * long, inclusive; each rejection shows its own toast. For example, a 7-character new password
     * fails and a 16-character one passes. The old password's length is not checked.
     */
    private boolean validateInput(String oldPwd, String newPwd) {
        if ("".equals(oldPwd) || "".equals(newPwd)) {
            ToastUtil.showToast(getString(R.string.error_reset_pwd_empty));
            return false;
        } else if (newPwd.length() < 8 || newPwd.length() > 16) {
            ToastUtil.showToast(getString(R.string.error_pwd_length));
            return false;
        }
        return true;
    }
}
