/*
 * Signs in with a ShareSDK platform chosen by name and reports the profile to the caller's
 * listener; signs out by clearing that platform's stored account.
 */
package com.valsato.live.account;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * QQ and WeChat sign-in through ShareSDK. login asks for the user's info, which the listener gets
 * with action Platform.ACTION_USER_INFOR; logout drops the platform's stored authorisation.
 */
public class ShareLogin {

    public void login(String platformName, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // Set before showUser so the listener catches that request's result.
        platform.setPlatformActionListener(listener);
        platform.showUser(null);
    }

    public void logout(String platformName) {
        ShareSDK.getPlatform(platformName).removeAccount(true);
    }
}
