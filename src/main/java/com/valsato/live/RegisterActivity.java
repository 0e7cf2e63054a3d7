/*
 * Creates an account from a username, password, phone number and SMS verification code, for the
 * character type chosen on the screen that started it. The code is requested through SmsAuth with
 * a 60-second resend countdown. While the screen is in the foreground, an SMSReceiver fills the
 * code field when a message arrives. Registration is accepted only for the phone number the code
 * was sent to. On success, the token and profile go to PrefsUtil and the user is routed by
 * character type.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ServiceController;
import com.valsato.live.account.SmsAuth;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.listener.KeyValueListener;
import com.valsato.live.bean.Login;
import com.valsato.live.receiver.SMSReceiver;
import com.valsato.live.remote.RemoteBlindActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist)
public class RegisterActivity extends BaseActivity {

    @ViewInject(R.id.et_register_username)
    private EditText usernameInput;
    @ViewInject(R.id.et_register_password)
    private EditText passwordInput;
    @ViewInject(R.id.et_register_phone_number)
    private EditText phoneInput;
    @ViewInject(R.id.et_register_ver_code)
    private EditText codeInput;
    @ViewInject(R.id.btn_register_send)
    private Button sendCodeButton;
    @ViewInject(R.id.tv_register_to_term)
    private TextView termLink;
    @ViewInject(R.id.tv_register_to_login)
    private TextView loginLink;

    /**
     * The number from the last send tap. It is null until send is first tapped, and register
     * compares the phone field against it.
     */
    private String phoneNumber;
    /**
     * Character type from the launching intent, 1 when absent. It is sent as the account type and
     * drives routing after success.
     */
    private int characterType;
    private Context context;
    private SMSReceiver smsReceiver;

    /**
     * Seconds left before another code can be requested; reset to 60 when the countdown ends.
     */
    private int countdownSeconds = 60;
    /**
     * True while a countdown runs, so further taps do not send another code.
     */
    private boolean codeRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        characterType = intent.getIntExtra("character", 1);
        // When the receiver hands over a message body, the code is extracted from it and written
        // into the code field.
        smsReceiver = new SMSReceiver(new KeyValueListener() {
            @Override
            public void onKeyValue(String key, String value) {
                String verCode = smsReceiver.extractVerificationCode(value);
                codeInput.setText(verCode);
            }
        });
        String termLinkHtml = getResources().getString(R.string.register_term1) +
                "<u><font color='#ffd748'>" + getResources().getString(R.string.register_term2) + "</font></u>";
        termLink.setText(Html.fromHtml(termLinkHtml));
        String loginLinkHtml = getResources().getString(R.string.register_has_count) +
                "<u><font color='#ffd748'>" + getResources().getString(R.string.regist_login) + "</font></u>";
        loginLink.setText(Html.fromHtml(loginLinkHtml));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for incoming SMS at the highest priority. Registration here and unregistration
        // in onPause are paired, so the receiver is active only while the screen is in the
        // foreground. Unregistering a receiver that is not registered throws.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void enableReceiver() {

    }

    @Event(R.id.btn_register_send)
    private void requestCode(View view) {
        phoneNumber = phoneInput.getText().toString().trim();
        boolean isPhone = SmsAuth.isValidPhone(phoneNumber);
        if (!isPhone) {
            ToastUtil.showToast(getResources().getString(R.string.error_phone_number_wrong));
            return;
        }
        // A tap during the countdown only rechecks the number and sends nothing.
        if (!codeRequested) {
            codeRequested = true;
            SmsAuth.sendCode(phoneNumber, null);
            // The Timer fires at once and then every second on its own thread. Each tick posts to
            // the UI thread, which both allows the button to change and keeps countdownSeconds on
            // a single thread. The first tick drops 60 to 59, so the button shows 59 immediately.
            // The 60th tick reaches 0, cancels the timer and restores the send label and state.
            final Timer timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownSeconds--;
                            if (countdownSeconds > 0) {
                                sendCodeButton.setText(String.format("%ds后重新发送", countdownSeconds));
                            } else if (countdownSeconds == 0) {
                                timer.cancel();
                                countdownSeconds = 60;
                                sendCodeButton.setText(getResources().getString(R.string.regist_send));
                                codeRequested = false;
                            }
                        }
                    });
                }
            };
            timer.schedule(tt, 0, 1000);
        }
    }

    @Event(R.id.btn_register_register)
    private void register(final View view) {
        view.setClickable(false);
        final String username = usernameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String verCode = codeInput.getText().toString().trim();
        String phoneNum = phoneInput.getText().toString().trim();
        // Refuses registration unless the phone field matches the number from the last send tap.
        // Before any send, phoneNumber is null, so equals returns false.
        if (!phoneNum.equals(phoneNumber)) {
            ToastUtil.showToast("请先获取验证码");
            view.setClickable(true);
            return;
        }
        if (validateForm(username, password)) {
            RequestParams params = RequestFactory.create("https://www.service.example/register");
            params.addParameter("name", username);
            params.addParameter("password", password);
            params.addParameter("phone", phoneNumber);
            params.addParameter("code", verCode);
            // The type sent is the one chosen before this screen, not a value from the server.
            params.addParameter("type", characterType);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String extra) {
                    view.setClickable(true);
                    Login loginInfo = JSON.parseObject(extra, Login.class);
                    if (loginInfo.getErr() != null) {
                        ToastUtil.showToast(loginInfo.getErr());
                    } else {
                        analyticsTracker.trackRegister();
                        PrefsUtil.put(context, "token", loginInfo.getToken());
                        PrefsUtil.put(context, "nickname", loginInfo.getName());
                        PrefsUtil.put(context, "character", loginInfo.getType());
                        // The phone number comes from the local field value, not from the reply.
                        PrefsUtil.put(context, "phone_no", phoneNumber);
                        ToastUtil.showToast(getString(R.string.success_register));

                        ServiceController sc = new ServiceController(context);
                        Intent intent = new Intent();
                        // Routing uses the locally chosen type: 1 opens RemoteBlindActivity, and 2
                        // and 3 open FriendActivity and start the service. The screen closes only
                        // when the intent resolves.
                        switch (characterType) {
                            case 1:
                                intent.setClass(context, RemoteBlindActivity.class);
                                break;
                            case 2:
                                intent.setClass(context, FriendActivity.class);
                                sc.startService();
                                break;
                            case 3:
                                intent.setClass(context, FriendActivity.class);
                                sc.startService();
                                break;
                            default:
                                break;
                        }
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                            RegisterActivity.this.finish();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showError(ex);
                    view.setClickable(true);
                }

                @Override
                public void onCancelled(CancelledException cex) {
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

    @Event(R.id.tv_register_to_term)
    private void toTerm(View view) {
        Intent intent = new Intent(this, TermActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_register_to_login)
    private void toLogin(View view) {
        // Login opens as a new screen and this one is finished, so back does not return to
        // registration.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks emptiness first, then password length within the inclusive range 8 to 16: 7
     * characters fails, 8 and 16 pass, and 17 fails. The verification code is not checked here.
     */
    private boolean validateForm(String username, String password) {
        if ("".equals(username) || "".equals(password)) {
            ToastUtil.showToast(getString(R.string.error_username_pwd_empty));
            return false;
        }
        if (password.length() < 8 || password.length() > 16) {
            ToastUtil.showToast(getString(R.string.error_pwd_length));
            return false;
        }
        return true;
    }

}
