/*
 * Shows and changes whether the signed-in account is linked to QQ, WeChat and Alipay. Three int
 * states, where 1 means linked, are first read from SharedPreferences so the buttons render at
 * once, then replaced by the server profile in loadBindState. Every successful bind, unbind or
 * profile response writes the state back to SharedPreferences and calls refreshBindButtons.
 * Linking QQ or WeChat goes through a ShareSDK login whose user-info callback posts the platform
 * user id to the bind endpoint. Alipay runs its own chain: auth code, then fetchAuthInfo, then
 * onResult, then bindOauth. Unlinking first asks for confirmation in a MessageDialog, then posts
 * to the unbind endpoint.
 */
package com.valsato.live;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valsato.live.bean.AliPayUserInfo;
import com.valsato.live.bean.ThreePartBindInfo;
import com.valsato.live.config.SharePlatforms;
import com.valsato.live.account.AlipayAuth;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.RequestFactory;
import com.valsato.live.account.ShareLogin;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.listener.ResultListener;
import com.valsato.live.view.BindThreePartItem;
import com.valsato.live.view.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bind_three_part)
public class ThreePartBindSettingActivity extends BaseActivity {

    @ViewInject(R.id.btpi_bind_three_part_qq)
    private BindThreePartItem qqItem;

    @ViewInject(R.id.btpi_bind_three_part_wechat)
    private BindThreePartItem wechatItem;

    @ViewInject(R.id.btpi_bind_three_part_alipay)
    private BindThreePartItem alipayItem;

    private Context context;

    /**
     * Serves two purposes: it starts the platform login that leads to a bind, and it logs out of
     * the platform before a QQ or WeChat unbind.
     */
    private ShareLogin bindManager;

    private String token;

    /**
     * A value of 1 means linked. Any other value is shown as unlinked by refreshBindButtons, and
     * the matching toggle method then starts a bind instead of an unbind.
     */
    private int qqBindState;
    private int wechatBindState;
    private int alipayBindState;

    /**
     * Rebuilt in initAlipayAuth on every Alipay bind attempt; startAlipayAuth relies on
     * initAlipayAuth having run first.
     */
    private AlipayAuth alipayAuthHelper;

    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        token = PrefsUtil.getString(this, "token");
        // The default of 0 treats a platform that was never stored as unlinked.
        qqBindState = PrefsUtil.getInt(this, "three_part_platform_qq", 0);
        wechatBindState = PrefsUtil.getInt(this, "three_part_platform_wechat", 0);
        alipayBindState = PrefsUtil.getInt(this, "three_part_platform_alipay", 0);
        // Renders the cached states right away, before the asynchronous profile request can
        // overwrite them.
        refreshBindButtons();
        loadBindState();
        bindManager = new ShareLogin();

        // Only users whose stored character is 1 (the default) can tap the whole row.
        // UserInfoActivity labels that value as the visually impaired user. The buttons registered
        // below respond for every character value.
        int character = PrefsUtil.getInt(context, "character", 1);
        if (character == 1) {
            wechatItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWechatBinding();
                }
            });
            qqItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleQqBinding();
                }
            });
            alipayItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAlipayBinding();
                }
            });
        }

        wechatItem.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWechatBinding();
            }
        });

        qqItem.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleQqBinding();
            }
        });

        alipayItem.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAlipayBinding();
            }
        });
    }

    /**
     * When linked (state 1), asks for confirmation and unbinds; otherwise starts a ShareSDK WeChat
     * login. The bind request is sent only later, from PlatformAuthListener.onComplete.
     */
    private void toggleWechatBinding() {
        if (wechatBindState == 1) {
            // 执行解绑逻辑
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitleBarHidden(true);
            dialog.setMessage("您是否确认要解绑微信?");
            dialog.setPositiveText("确定");
            dialog.setNegativeText("取消");
            dialog.setStroke2(DensityUtil.dip2px(1), Color.parseColor("#999999"));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ShareSDK authorization is cleared when the user confirms, before the
                    // server replies; the button state changes only if the unbind succeeds.
                    bindManager.logout(SharePlatforms.wechatName);
                    unbindOauth(token, "weixin");
                    dialog.dismiss();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // 执行绑定逻辑
            bindManager.login(SharePlatforms.wechatName, new PlatformAuthListener());
        }
    }

    /**
     * Alipay does not use ShareSDK, so unlinking makes no logout call, and linking goes through
     * AlipayAuth instead of bindManager.
     */
    private void toggleAlipayBinding() {
        if (alipayBindState == 1) {
            // 执行解绑逻辑
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitleBarHidden(true);
            dialog.setMessage("您是否确认要解绑支付宝?");
            dialog.setPositiveText("确定");
            dialog.setNegativeText("取消");
            dialog.setStroke2(DensityUtil.dip2px(1), Color.parseColor("#999999"));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindOauth(token, "alipay");
                    dialog.dismiss();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // If the Alipay app is not installed, the click does nothing and shows no message.
            boolean isHaveAlipay = isAppInstalled(context, "com.eg.android.AlipayGphone");
            if (isHaveAlipay) {
                // A fresh AlipayAuth with a new listener is created before each attempt, so the
                // auth call below always has a helper to use.
                initAlipayAuth();
                startAlipayAuth();
            }
        }
    }

    /**
     * Same flow as WeChat, using the QQ platform name and the oauth type "qq".
     */
    private void toggleQqBinding() {
        if (qqBindState == 1) {
            // 执行解绑逻辑
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitleBarHidden(true);
            dialog.setMessage("您是否确认要解绑QQ?");
            dialog.setPositiveText("确定");
            dialog.setNegativeText("取消");
            dialog.setStroke2(DensityUtil.dip2px(1), Color.parseColor("#999999"));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindManager.logout(SharePlatforms.qqName);
                    unbindOauth(token, "qq");
                    dialog.dismiss();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        else {
            // 执行绑定逻辑
            bindManager.login(SharePlatforms.qqName, new PlatformAuthListener());
        }
    }

    /**
     * 响应返回按钮点击事件
     * @param view
     */
    @Event(R.id.tv_bind_three_part_back)
    private void back(View view) {
        finish();
    }

    /**
     * Acts only when ShareSDK reports that user info has been fetched. onError and onCancel are
     * empty, so a failed or cancelled login leaves the state as it was and shows no message.
     */
    private class PlatformAuthListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // 8: 获取用户信息完成
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb db = platform.getDb();
                db.getUserIcon();
                String uid = db.getUserId();
                db.getUserName();
                // Any platform name other than "QQ" is sent as "weixin". Only the QQ and WeChat
                // toggles register this listener.
                String type = "weixin";
                if ("QQ".equals(db.getPlatformNname())) {
                    type = "qq";
                }
                // The platform user id is sent as the openid.
                bindOauth(token, type, uid);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }

    /**
     * The button reads "解绑" (unbind) when a state is 1 and "绑定" (bind) otherwise. It must be
     * called after any state change, because nothing else updates the titles.
     */
    private void refreshBindButtons() {
        if (qqBindState == 1) {
            qqItem.setButtonTitle("解绑");
        }
        else {
            qqItem.setButtonTitle("绑定");
        }

        if (wechatBindState == 1) {
            wechatItem.setButtonTitle("解绑");
        }
        else {
            wechatItem.setButtonTitle("绑定");
        }

        if (alipayBindState == 1) {
            alipayItem.setButtonTitle("解绑");
        }
        else {
            alipayItem.setButtonTitle("绑定");
        }
    }

    /**
     * Posts token, oauth_type and openid to the bind endpoint. A response that contains an "err"
     * key is shown as a toast and changes nothing. Otherwise the matching state becomes 1, is
     * saved and the buttons are redrawn. For example, oauthType "qq" sets qqBindState to 1, stores
     * 1 under "three_part_platform_qq", and the QQ button then reads "解绑".
     */
    private void bindOauth(String token,String oauthType,String openid) {
        RequestParams params = RequestFactory.buildParams("https://www.appserver.example/api/oauth/bind");
        params.addParameter("token",token);
        params.addParameter("oauth_type",oauthType);
        params.addParameter("openid",openid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.containsKey("err")) {
                    ToastUtil.showToast(object.getString("err"));
                }
                else {
                    ToastUtil.showToast("绑定成功");
                    // An oauthType other than the three cases matches no branch, but the buttons
                    // are still redrawn.
                    switch (oauthType) {
                        case "weixin":
                            wechatBindState = 1;
                            PrefsUtil.put(context, "three_part_platform_wechat", wechatBindState);
                            break;
                        case "qq":
                            qqBindState = 1;
                            PrefsUtil.put(context, "three_part_platform_qq", qqBindState);
                            break;
                        case "alipay":
                            alipayBindState = 1;
                            PrefsUtil.put(context, "three_part_platform_alipay", alipayBindState);
                            break;
                    }
                    refreshBindButtons();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or HTTP failures only show the error; the stored state keeps its old
                // value.
                ToastUtil.showError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Mirrors bindOauth: only a response without "err" resets the matching state to 0 and saves
     * it. For example, "alipay" stores 0 under "three_part_platform_alipay", and the Alipay button
     * then reads "绑定".
     */
    private void unbindOauth(String token,String oauthType) {
        RequestParams params = RequestFactory.buildParams("https://www.appserver.example/api/oauth/unbind");
        params.addParameter("token",token);
        params.addParameter("oauth_type",oauthType);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.containsKey("err")) {
                    ToastUtil.showToast(object.getString("err"));
                }
                else {
                    ToastUtil.showToast("解绑成功");
                    switch (oauthType) {
                        case "weixin":
                            wechatBindState = 0;
                            PrefsUtil.put(context, "three_part_platform_wechat", wechatBindState);
                            break;
                        case "qq":
                            qqBindState = 0;
                            PrefsUtil.put(context, "three_part_platform_qq", qqBindState);
                            break;
                        case "alipay":
                            alipayBindState = 0;
                            PrefsUtil.put(context, "three_part_platform_alipay", alipayBindState);
                            break;
                    }
                    refreshBindButtons();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void startAlipayAuth() {
        // Needs alipayAuthHelper from initAlipayAuth; toggleAlipayBinding always calls the two
        // methods in that order.
        alipayAuthHelper.startAlipayAuth(this);
    }

    private void initAlipayAuth() {
        alipayAuthHelper = new AlipayAuth(new ResultListener() {
            @Override
            public void onStatus(boolean isSuccess, String authCode) {
                if (isSuccess) {
                    alipayAuthHelper.fetchAuthInfo(authCode);
                }
                else {
                    // Toasts are posted through runOnUiThread because these callbacks are not
                    // assumed to run on the main thread.
                    ThreePartBindSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("授权失败!");
                        }
                    });
                }
            }

            @Override
            public void onResult(final String info) {
                // A null err field counts as success; any non-null err text is shown to the user
                // instead of binding.
                AliPayUserInfo alipinfo = JSON.parseObject(info, AliPayUserInfo.class);
                final String err = alipinfo.getErr();
                if (err == null) {
                    // 请求绑定
                    String openid = alipinfo.getOpenid();
                    alipinfo.getNickname();
                    // The Alipay openid is bound with type "alipay", so the "alipay" case in
                    // bindOauth's switch sets the Alipay state.
                    bindOauth(token, "alipay", openid);
                }
                else {
                    ThreePartBindSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(err);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable exception) {
                ThreePartBindSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast("支付宝授权异常!");
                    }
                });
            }

            @Override
            public void onData(Map<String, String> map) {

            }
        });
    }

    /**
     * Scans every installed package and compares package names exactly. It returns false when the
     * package manager returns a null list or when nothing matches.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
        if (packageInfo == null) {
            return false;
        } else {
            for (int i = 0; i < packageInfo.size(); i++) {
                if (packagename.equals(packageInfo.get(i).packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * GETs the profile with the stored token and copies its oauth_qq, oauth_weixin and
     * oauth_alipay values into the fields and SharedPreferences. If the request fails, no message
     * is shown and the cached states stay on screen.
     */
    private void loadBindState() {
        RequestParams params = RequestFactory.buildParams("https://www.appserver.example/api/user/profile");
        params.addParameter("token",token);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ThreePartBindInfo info = JSON.parseObject(result, ThreePartBindInfo.class);
                String err = info.getErr();
                if (err != null) {
                    ToastUtil.showToast(err);
                }
                else {
                    // The server values are stored as they are; refreshBindButtons treats anything
                    // other than 1 as unlinked.
                    qqBindState = info.getOauth_qq();
                    wechatBindState = info.getOauth_weixin();
                    alipayBindState = info.getOauth_alipay();

                    PrefsUtil.put(context, "three_part_platform_qq", qqBindState);
                    PrefsUtil.put(context, "three_part_platform_wechat", wechatBindState);
                    PrefsUtil.put(context, "three_part_platform_alipay", alipayBindState);

                    refreshBindButtons();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
