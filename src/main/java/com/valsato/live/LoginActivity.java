/*
 * Signs a user in either with phone number and password or through a QQ, WeChat or Alipay account,
 * then routes by the account type the server returns. Both paths post with xUtils, parse the reply
 * into a Login bean with fastjson, and on success write the token and profile fields to PrefsUtil.
 * After that they open RemoteBlindActivity for type 1, or FriendActivity plus the background
 * service for types 2 and 3. Third-party paths all end in loginWithOauth; if the server says the
 * account is unbound, control passes to BindSelectCharacterActivity instead. Password login is
 * refused until the agreement box has been checked.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.alipay.friends.Alipay;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.valsato.live.config.SharePlatforms;
import com.valsato.live.account.AlipayAuth;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ServiceController;
import com.valsato.live.account.ShareLogin;
import com.valsato.live.account.SmsAuth;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.listener.ResultListener;
import com.valsato.live.bean.AliPayUserInfo;
import com.valsato.live.bean.Login;
import com.valsato.live.remote.RemoteBlindActivity;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_login_username)
    private EditText usernameInput;

    @ViewInject(R.id.et_login_password)
    private EditText passwordInput;

    @ViewInject(R.id.tv_login_to_register)
    private TextView registerLink;

    /**
     * Set to this activity in onCreate. The network callbacks use it as the Context for prefs,
     * intents and ServiceController.
     */
    private Context context;
    @ViewInject(R.id.rb_btn)//协议按钮
            RadioButton agreementCheckBox;
    /**
     * Mirrors the agreement box. It is loaded from prefs in onCreate, updated by the box's
     * listener and read by doLogin.
     */
    boolean agreed = false;//是否同意用户协议
    /**
     * Created in onCreate and used by the QQ and WeChat buttons to run platform authorization.
     */
    private ShareLogin thirdPartyLoginHelper;
    /**
     * Rebuilt on every Alipay tap by initAlipayClient, and null until the first one.
     */
    private AlipayAuth alipayClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Builds the register prompt with the register word underlined and coloured; Html.fromHtml
        // turns the markup into styled text for the TextView.
        String registerLinkHtml = getResources().getString(R.string.login_st1) +
                "<u><font color='#ffd748'>" + getResources().getString(R.string.login_register) + "</font></u>";
        registerLink.setText(Html.fromHtml(registerLinkHtml));

        // Restores the last saved phone number and password from prefs into the input fields.
        String phoneNumber = PrefsUtil.getString(this, "phone_no", "");
        String password = PrefsUtil.getString(this, "password", "");
        usernameInput.setText(phoneNumber);
        passwordInput.setText(password);
        thirdPartyLoginHelper = new ShareLogin();

        // The box starts from the saved choice, which is false on first run.
        agreed = PrefsUtil.getBoolean(this, "user_agreement_agreed", false);//默认
        agreementCheckBox.setChecked(agreed);
        // Every change, whether checking or unchecking, is saved to prefs and also opens
        // TermActivity.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
                PrefsUtil.put(LoginActivity.this, "user_agreement_agreed", isChecked);
                Intent intent = new Intent(LoginActivity.this, TermActivity.class);
                startActivity(intent);
            }
        });

    }

    @Event(R.id.btn_login_submit)
    private void doLogin(View view) {
        if (agreed) {//已经同意
            // The button is disabled while the request is in flight, so repeated taps do not send
            // duplicate logins; every exit path below re-enables it.
            view.setClickable(false);
            final String phoneNumber = usernameInput.getText().toString().trim();
            final String password = passwordInput.getText().toString().trim();
            if (validateInput(phoneNumber, password)) {
                RequestParams params = RequestFactory.create("https://www.service.example/login");
                params.addParameter("name", phoneNumber);
                params.addParameter("password", password);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String extra) {
                        view.setClickable(true);
                        Login loginInfo = JSON.parseObject(extra, Login.class);
                        // A non-null err field marks a rejected login. The server's text is shown
                        // as sent, and nothing is stored.
                        if (loginInfo.getErr() != null) {
                            ToastUtil.showToast(loginInfo.getErr());
                        } else {
                            analyticsTracker.trackLogin();

                            PrefsUtil.put(context, "token", loginInfo.getToken());
                            // The saved password is blanked here, so on the next visit onCreate
                            // prefills only the phone number.
                            PrefsUtil.put(context, "password", "");
                            PrefsUtil.put(context, "character", loginInfo.getType());
                            PrefsUtil.put(context, "phone_no", loginInfo.getPhone());
                            PrefsUtil.put(context, "is_certified", loginInfo.isCertified());
                            PrefsUtil.put(context, "nickname", loginInfo.getName());
                            ToastUtil.showToast(getString(R.string.success_login));

                            // Routes by account type: 1 opens RemoteBlindActivity, while 2 and 3
                            // both open FriendActivity and start the service through
                            // ServiceController. Any other value leaves the intent without a
                            // class.
                            ServiceController sc = new ServiceController(context);
                            Intent intent = new Intent();
                            switch (loginInfo.getType()) {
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
                            // The next screen is started and login closed only when the intent
                            // resolves. Otherwise the user stays here with the session already
                            // saved.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                                LoginActivity.this.finish();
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
                // Validation failed and no request was made, so nothing else will re-enable the
                // button.
                view.setClickable(true);
            }
        } else {
            Toast.makeText(LoginActivity.this, "请先阅读并同意用户协议", Toast.LENGTH_SHORT).show();
        }
    }


    @Event(R.id.tv_login_to_register)
    private void toRegister(View view) {
        // Registration begins with choosing a character. The login screen is finished, so back
        // does not return to it.
        Intent intent = new Intent(this, SelectCharacterActivity.class);
        startActivity(intent);
        finish();
    }

    @Event(R.id.tv_login_to_find_pwd)
    private void toFindPwd(View view) {
        // Unlike register, login stays on the stack here, so back returns to it.
        Intent intent = new Intent(this, FindPwdActivity.class);
        startActivity(intent);
    }

    @Override
    protected void enableReceiver() {

    }


    @Event(R.id.iv_login_qq)
    private void qqLogin(View view) {
        // Logs out of the platform first, then starts authorization. The result arrives in a new
        // PlatformAuthListener.
        thirdPartyLoginHelper.logout(SharePlatforms.qqName);
        thirdPartyLoginHelper.login(SharePlatforms.qqName, new PlatformAuthListener());
    }

    @Event(R.id.iv_login_wechat)//监听登录页面微信登录按钮
    private void wechatLogin(View view) {
        thirdPartyLoginHelper.logout(SharePlatforms.wechatName);
        thirdPartyLoginHelper.login(SharePlatforms.wechatName, new PlatformAuthListener());
    }


    @Event(R.id.iv_login_alipay)
    private void alipayLogin(View view) {
        // isClientValid checks for a usable Alipay app on the device. Without one, the auth flow
        // is not started and a toast is shown instead.
        Platform alipay = ShareSDK.getPlatform(Alipay.NAME);
        if (alipay.isClientValid()) {
            // initAlipayClient must run first, because startAlipayAuth uses alipayClient, which is
            // null until then.
            initAlipayClient();
            startAlipayAuth();
        } else {
            ToastUtil.showToast("您未安装支付宝或者支付宝版本过旧");
        }
    }


    /**
     * Returns false after showing a toast. Emptiness is checked before format, so a blank phone
     * with any password gets the empty-field message rather than the bad-phone one. Both values
     * arrive already trimmed by doLogin.
     */
    private boolean validateInput(String phone, String password) {
        if ("".equals(phone) || "".equals(password)) {
            ToastUtil.showToast(getString(R.string.error_username_pwd_empty));
            return false;
        }
        boolean isPhone = SmsAuth.isValidPhone(phone);
        if (!isPhone) {
            ToastUtil.showToast(getString(R.string.error_phone_number_wrong));
            return false;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    //--------------------------------------------------支付宝登录开始------------------------------------------
    private void startAlipayAuth() {
        alipayClient.startAlipayAuth(this);
    }

    private void initAlipayClient() {
        // Alipay login runs in two steps. First, onStatus receives the auth code and, on success,
        // asks the client for user info with fetchAuthInfo. Then onResult gets that info as JSON
        // and passes the openid and nickname to loginWithOauth. Toasts go through runOnUiThread so
        // they appear on the main thread, whichever thread calls back.
        alipayClient = new AlipayAuth(new ResultListener() {

            @Override
            public void onStatus(boolean isSuccess, String authCode) {
                if (isSuccess) {
                    alipayClient.fetchAuthInfo(authCode);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("授权失败!");
                        }
                    });
                }
            }

            @Override
            public void onResult(String data) {
                // A null err means the user info is usable. Otherwise the server's message is
                // shown and no login is attempted.
                final AliPayUserInfo uinfo = JSON.parseObject(data, AliPayUserInfo.class);
                final String err = uinfo.getErr();
                if (err == null) {
                    String id = uinfo.getOpenid();
                    String nickname = uinfo.getNickname();
                    loginWithOauth("alipay", id, nickname);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(err);
                        }
                    });
                }
            }

            @Override
            public void onData(Map<String, String> map) {

            }

            @Override
            public void onError(Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("支付宝授权异常!");
                    }
                });
            }
        });
    }

    //--------------------------------------------------支付宝登录结束------------------------------------------

    //--------------------------------------------------qq和微信登录开始----------------------------------------
    private class PlatformAuthListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // Only the user-info action is handled; other completed actions are ignored. The
            // platform name decides the oauth type: exactly QQ maps to qq, and any other name maps
            // to weixin, so the initial qq value is always replaced.
            if (action == Platform.ACTION_USER_INFOR) {//获取用户信息成功时为8
                PlatformDb db = platform.getDb();
                String id = db.getUserId();
                String nickname = db.getUserName();
                String oauthType = "qq";
                String name = db.getPlatformNname();//平台名称
                if ("QQ".equals(name)) {
                    oauthType = "qq";
                } else {
                    oauthType = "weixin";
                }
                loginWithOauth(oauthType, id, nickname);

            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Any platform error shows the same toast and leaves the user on the login screen.
            ToastUtil.showToast("授权失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }


    /**
     * Posts the platform type and user id to the oauth login endpoint. The nickname is not sent;
     * it is kept only for the bind screen, in case the server reports the account as unbound.
     */
    private void loginWithOauth(final String oauthType, final String id, final String nickname) {
        RequestParams params = RequestFactory.create("https://www.service.example/oauth/login");
        params.addParameter("oauth_type", oauthType);
        params.addParameter("openid", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String extra) {
                Login loginInfo = JSON.parseObject(extra, Login.class);
                if (loginInfo.getErr() != null) {
                    ToastUtil.showToast(loginInfo.getErr());
                    // Binding starts only when the error text equals this exact server message.
                    // Any other error just shows the toast.
                    if ("您未绑定第三方账号".equals(loginInfo.getErr())) {
                        bindThirdPartyAccount(oauthType, id, nickname);
                    }
                } else {
                    PrefsUtil.put(context, "token", loginInfo.getToken());
                    PrefsUtil.put(context, "character", loginInfo.getType());
                    PrefsUtil.put(context, "phone_no", loginInfo.getPhone());
                    PrefsUtil.put(context, "is_certified", loginInfo.isCertified());
                    PrefsUtil.put(context, "nickname", loginInfo.getName());
                    // Besides the fields the password login stores, this records which third-party
                    // accounts are linked. The saved password is left untouched.
                    PrefsUtil.put(context, "three_part_platform_qq", loginInfo.getQq());
                    PrefsUtil.put(context, "three_part_platform_wechat", loginInfo.getWeixin());
                    PrefsUtil.put(context, "three_part_platform_alipay", loginInfo.getAlipay());
                    ToastUtil.showToast(getString(R.string.success_login));

                    ServiceController sc = new ServiceController(context);
                    Intent intent = new Intent();
                    // Same routing as the password login. Type 1 goes to RemoteBlindActivity; 2
                    // and 3 go to FriendActivity and start the service. The screen closes only
                    // when the intent resolves.
                    switch (loginInfo.getType()) {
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
                        LoginActivity.this.finish();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // There is no button to re-enable on this path, so errors only show a toast, and
                // cancel and finish do nothing.
                ToastUtil.showError(throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //--------------------------------------------------qq和微信登录结束---------------------------------------

    private void bindThirdPartyAccount(String oauthType, String id, String nickname) {
        // Passes the platform, user id and nickname to BindSelectCharacterActivity under the
        // three_part_ keys. Login is then finished so back does not return here.
        Bundle extra = new Bundle();
        extra.putString("three_part_platform", oauthType);
        extra.putString("three_part_user_id", id);
        extra.putString("three_part_nickname", nickname);
        Intent intent = new Intent(LoginActivity.this, BindSelectCharacterActivity.class);
        intent.putExtras(extra);
        startActivity(intent);
        finish();
    }


}
