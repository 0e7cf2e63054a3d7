/*
 * Settings hub for the signed-in user. Most rows open another screen or pass a platform name to
 * ShareHelper, and the logout button ends the session. The stored character value, which defaults
 * to 1 when absent, decides whether the instructions row is visible and how logout proceeds.
 * Logout clears the stored preferences through clearKeepingAgreement, stops the background
 * service, opens the login screen, and finishes any live RemoteBlindActivity or FriendActivity
 * instance together with this one.
 */
package com.valsato.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.ServiceController;
import com.valsato.live.account.ShareHelper;
import com.valsato.live.account.ToastUtil;
import com.valsato.live.account.XgPushHelper;
import com.valsato.live.app.EyeApplication;
import com.valsato.live.config.SharePlatforms;
import com.valsato.live.remote.RemoteBlindActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.zhy.android.percent.support.PercentRelativeLayout;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Class for system settings
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    
    @ViewInject(value = R.id.prl_instructions)
    private PercentRelativeLayout instructionsLayout;
    
    private Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Only character 1 sees the instructions row. Any other value, including 2 and 3, hides it
        // with GONE, so it takes no layout space.
        int character = PrefsUtil.getInt(this, "character", 1);
        if (character == 1) {
            instructionsLayout.setVisibility(View.VISIBLE);
        } else {
            instructionsLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void enableReceiver() {
        receiverEnabled = true;
    }
    
    @Event(R.id.prl_setting_user_info)
    private void userInfo(View view) {
        startActivity(new Intent(context, UserInfoActivity.class));
    }
    
    @Event(R.id.prl_reset_pwd)
    private void changePwd(View view) {
        startActivity(new Intent(context, ResetPwdActivity.class));
    }
    
    @Event(R.id.prl_setting_bind)
    private void bindThreePart(View view) {
        startActivity(new Intent(context, ThreePartBindSettingActivity.class));
    }
    
    @Event(R.id.prl_setting_invite)
    private void invite(View view) {
        startActivity(new Intent(context, FriendListActivity.class));
    }
    
    @Event(R.id.prl_share_wechat)
    private void shareWechat(View view) {
        ShareHelper.shareApp(SharePlatforms.wechatName, null);
    }
    
    @Event(R.id.prl_share_qq)
    private void shareQQ(View view) {
        ShareHelper.shareApp(SharePlatforms.qqName, null);
    }
    
    @Event(R.id.prl_share_weibo)
    private void shareWeibo(View view) {
        ShareHelper.shareApp(SharePlatforms.sinaWeiboName, null);
    }
    
    @Event(R.id.btn_logout)
    private void quit(final View view) {
        // The button is disabled while logout runs. Character 1 skips the push cleanup and logs
        // out at once.
        view.setClickable(false);
        Context appContext = getApplication();
        int character = PrefsUtil.getInt(this, "character", 1);
        if (character == 1) {
            view.setClickable(true);
            logout();
        } else {
            // Other roles first drop the volunteer push tag. When a phone number is stored, they
            // also unbind that push account.
            XgPushHelper pushManager = ((EyeApplication) appContext).pushManager;
            pushManager.deleteTag("volunteer");
            String accountId = PrefsUtil.getString(context, "phone_no", null);
            if (accountId != null) {
                // Both outcomes re-enable the button and show the same toast. Because logout below
                // runs without waiting, these callbacks may fire after this screen has already
                // finished.
                pushManager.unbindAccount(accountId, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        view.setClickable(true);
                        ToastUtil.showToast("退出登录");
                    }
                    
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        view.setClickable(true);
                        ToastUtil.showToast("退出登录");
                    }
                });
            } else {
                // With no stored phone number there is nothing to unbind, so the button is
                // re-enabled here and logout follows.
                view.setClickable(true);
            }
            logout();
        }
    }
    
    /**
     * The static instance fields are null-checked because either screen may not be open. This
     * method finishes them directly even though it did not start them, then finishes itself last.
     */
    private void logout() {
        PrefsUtil.clearKeepingAgreement(this);
        new ServiceController(context).stopService();
        startActivity(new Intent(this, LoginActivity.class));
        if (RemoteBlindActivity.instance != null) {
            RemoteBlindActivity.instance.finish();
        }
        if (FriendActivity.instance != null) {
            FriendActivity.instance.finish();
        }
        SettingActivity.this.finish();
    }
    
    @Event(R.id.prl_setting_about)
    private void about(View view) {
        Intent intent = new Intent(context, AboutActivity.class);
        startActivity(intent);
    }
    
    @Event(R.id.prl_instructions)
    private void instructions(View view) {
        startActivity(new Intent(context, BlindTipActivity.class));
    }
    
    @Event(R.id.tv_setting_back)
    private void back(View view) {
        SettingActivity.this.finish();
    }
}
