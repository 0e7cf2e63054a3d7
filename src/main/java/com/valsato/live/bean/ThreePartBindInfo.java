/*
 * Holds three int status fields, one per linked provider, plus an err string. Any int left unset
 * reads 0, and err reads null.
 */
package com.valsato.live.bean;

public class ThreePartBindInfo {
    private int oauth_alipay;
    private int oauth_weixin;
    private int oauth_qq;
    private String err;

    public int getOauth_alipay() {
        return oauth_alipay;
    }

    public void setOauth_alipay(int oauth_alipay) {
        this.oauth_alipay = oauth_alipay;
    }

    public int getOauth_weixin() {
        return oauth_weixin;
    }

    public void setOauth_weixin(int oauth_weixin) {
        this.oauth_weixin = oauth_weixin;
    }

    public int getOauth_qq() {
        return oauth_qq;
    }

    public void setOauth_qq(int oauth_qq) {
        this.oauth_qq = oauth_qq;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
