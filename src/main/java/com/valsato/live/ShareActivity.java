/*
 * Offers sharing to WeChat, QQ and Weibo. It picks the blind-user or the volunteer share call from
 * the stored character value: 1 selects shareAsBlind and anything else selects shareAsVolunteer.
 * All three platform rows report through the single shareListener. The commit button is hidden for
 * character 1 and only closes the screen.
 */
package com.valsato.live;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;

import com.valsato.live.config.SharePlatforms;
import com.valsato.live.account.PrefsUtil;
import com.valsato.live.account.ShareHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Class for sharing service
 *
 */
@ContentView(R.layout.activity_share)
public class ShareActivity extends BaseActivity {
    
    @ViewInject(R.id.btn_share_commit)
    private Button commitButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No default is passed for the character here, so whatever PrefsUtil.getInt returns for a
        // missing key decides whether the button shows.
        if (PrefsUtil.getInt(this, "character") == 1) {
            commitButton.setVisibility(View.GONE);
        } else {
            commitButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void enableReceiver() {
        
    }
    
    @Event(R.id.prl_share_wechat)
    private void shareToWechat(View view) {
        // The role is read again on every tap instead of being cached in onCreate, so each share
        // uses the value stored at that moment.
        if (PrefsUtil.getInt(this, "character") == 1) {
            ShareHelper.shareAsBlind(SharePlatforms.wechatName, shareListener);
        } else {
            ShareHelper.shareAsVolunteer(SharePlatforms.wechatName, shareListener);
        }
    }
    
    @Event(R.id.prl_share_qq)
    private void shareToQQ(View view) {
        if (PrefsUtil.getInt(this, "character") == 1) {
            ShareHelper.shareAsBlind(SharePlatforms.qqName, shareListener);
        } else {
            ShareHelper.shareAsVolunteer(SharePlatforms.qqName, shareListener);
        }
    }
    
    @Event(R.id.prl_share_weibo)
    private void shareToWeibo(View view) {
        if (PrefsUtil.getInt(this, "character") == 1) {
            ShareHelper.shareAsBlind(SharePlatforms.sinaWeiboName, shareListener);
        } else {
            ShareHelper.shareAsVolunteer(SharePlatforms.sinaWeiboName, shareListener);
        }
    }
    
    @Event(R.id.btn_share_commit)
    private void commentCommit(View view) {
        finish();
    }
    
    /**
     * A field initializer, so the listener exists before any click handler can pass it on; the
     * same instance serves all three platforms.
     */
    private ShareHelper.ShareCallback shareListener = new ShareHelper.ShareCallback() {
        
        @Override
        public void onShareSuccess(Platform platform) {
            // A successful share is reported to analyticsTracker for the current role, then the
            // screen closes. Cancel and error leave it open with no message.
            if (PrefsUtil.getInt(ShareActivity.this, "character") == 1) {
                ShareActivity.this.analyticsTracker.trackBlindShared();
            } else {
                ShareActivity.this.analyticsTracker.trackVolunteerShared();
            }
            ShareActivity.this.finish();
        }
        
        @Override
        public void onShareCancel(Platform platform) {
            
        }
        
        @Override
        public void onShareError(Platform platform, Throwable throwable) {
            
        }
    };
}
