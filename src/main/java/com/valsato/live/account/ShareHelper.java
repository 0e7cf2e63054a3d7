/*
 * Shares the app or an invitation as a web-page card through ShareSDK. Each preset method fills in
 * the same title and image, plus its own text. shareInvite also builds a link carrying the invite
 * code and expiry. All presets call share, which fills in the params and attaches a listener. That
 * listener toasts each outcome and forwards it to the optional ShareCallback, and share then
 * starts sharing on the named platform.
 */
package com.valsato.live.account;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class ShareHelper {
    public static void shareApp(String platform, ShareCallback callback) {
        String title = "小艾亲友";
        String text = "小艾亲友，爱与你同行\nSight-Along，让我来做你的眼";
        String imageUrl = "https://www.assist-app.example/img/share-log.png";
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.valsato.live";
        share(platform, title, text, imageUrl, url, callback);
    }

    public static void shareAsBlind(String platform, ShareCallback callback) {
        String title = "小艾亲友";
        String text = "我是视障者，正在使用小艾亲友，与所有视障朋友一起分享";
        String imageUrl = "https://www.assist-app.example/img/share-log.png";
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.valsato.live";
        share(platform, title, text, imageUrl, url, callback);
    }

    public static void shareAsVolunteer(String platform, ShareCallback callback) {
        String title = "小艾亲友";
        String text = "我在使用小艾亲友，一起来协助视障者独立自由的工作生活";
        String imageUrl = "https://www.assist-app.example/img/share-log.png";
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.valsato.live";
        share(platform, title, text, imageUrl, url, callback);
    }

    /**
     * The code and expiry are appended as query parameters. For example, code ab12 with expire
     * 1700 gives the query code=ab12&expireAt=1700.
     */
    public static void shareInvite(String platform, String name, String inviteCode, long expire, ShareCallback callback) {
        String title = "小艾亲友";
        String text = name + "邀请您成为他(她)的亲友";
        String imageUrl = "https://www.assist-app.example/img/share-log.png";
        String url = "https://www.assist-app.example/invite?code=" + inviteCode + "&expireAt=" + expire;
        share(platform, title, text, imageUrl, url, callback);
    }


    public static void share(String platform,
                             String title, String text,
                             String imageUrl, String url,
                             final ShareCallback callback) {
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        // A value starting with "http" is sent as a remote image address; anything else is treated
        // as a local file path.
        if (imageUrl.startsWith("http")) {
            params.setImageUrl(imageUrl);
        } else {
            params.setImagePath(imageUrl);
        }
        // The same link is used both for the title link and for the page the card opens.
        params.setTitleUrl(url);
        params.setUrl(url);
        // web page share type
        params.setShareType(Platform.SHARE_WEBPAGE);

        // The platform string is a ShareSDK platform name; the listener must be attached before
        // share so that every outcome reaches it.
        Platform shareAgent = ShareSDK.getPlatform(platform);
        shareAgent.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.i("share", "onError: ");
                // The missing-client case is recognised only by this exception name in the
                // throwable's text; every other error shows the generic failure toast.
                if (throwable.toString().contains("WechatClientNotExistException")) {
                    ToastUtil.showToast("未安装微信或微信版本过低");
                } else {
                    ToastUtil.showToast("分享失败");
                }
                // The toast is always shown, and the callback runs only when one was supplied.
                if (callback != null) {
                    callback.onShareError(platform, throwable);
                }
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap map) {
                Log.i("share", "onComplete: ");
                ToastUtil.showToast("分享成功");
                if (callback != null) {
                    callback.onShareSuccess(platform);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.i("share", "onCancel: ");
                ToastUtil.showToast("取消分享");
                if (callback != null) {
                    callback.onShareCancel(platform);
                }
            }
        });
        shareAgent.share(params);
    }

    /**
     * Receives the outcome forwarded by the platform listener, after the matching toast has
     * already been shown.
     */
    public interface ShareCallback {
        void onShareSuccess(Platform platform);
        void onShareError(Platform platform, Throwable throwable);
        void onShareCancel(Platform platform);
    }

}
