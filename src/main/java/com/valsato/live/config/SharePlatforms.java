/*
 * Constants naming ShareSDK platforms, so callers share one spelling of each.
 */
package com.valsato.live.config;

/**
 * ShareSDK platform names. qqName is also what PlatformDb.getPlatformNname() reports for QQ, which
 * callers compare with "QQ".
 */
public class SharePlatforms {
    public static final String qqName = "QQ";
    public static final String wechatName = "Wechat";
    public static final String sinaWeiboName = "SinaWeibo";
}
