// Stand-in for ShareSDK's Alipay platform (stubs/android): only its platform name; ShareSDK.getPlatform(NAME) gives the platform.
package cn.sharesdk.alipay.friends;

/**
 * Unlike ShareSDK's Alipay, which extends Platform, this stub carries only NAME.
 */
public class Alipay {

    public static final String NAME = "Alipay";
}
