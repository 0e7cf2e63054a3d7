/*
 * Holds the JSON reply of both Alipay backend lookups; each reply fills only its own fields and
 * leaves the rest null.
 */
package com.valsato.live.bean;

/**
 * Alipay details from the backend: openid and nickname after the auth step, is_certified ("T" =
 * certified) after the user info step, or an error text in err.
 */
public class AliPayUserInfo {
    private String err;
    private String openid;
    private String nickname;
    private String is_certified;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The underscore in the getter and setter matches the JSON key is_certified, so the bean
     * property keeps that name.
     */
    public String getIs_certified() {
        return is_certified;
    }

    public void setIs_certified(String is_certified) {
        this.is_certified = is_certified;
    }
}
