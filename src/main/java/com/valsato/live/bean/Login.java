/*
 * Plain bean for a login or registration reply, filled and read through its getters and setters.
 */
package com.valsato.live.bean;

/**
 * Login or registration reply: the session token, the character (type 1, 2 or 3), the profile and
 * the three binding states (1 = bound), or an error text in err.
 */
public class Login {
    private String err;
    private String token;
    /**
     * 0 when the reply has no type, which is none of 1, 2 or 3.
     */
    private int type;
    private String phone;
    /**
     * The getter is isCertified, not getCertified, so the bean property is named certified.
     */
    private boolean certified;
    private String name;
    /**
     * The bindings stay 0 when the reply leaves them out, which reads as not bound.
     */
    private int qq;
    private int weixin;
    private int alipay;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getWeixin() {
        return weixin;
    }

    public void setWeixin(int weixin) {
        this.weixin = weixin;
    }

    public int getAlipay() {
        return alipay;
    }

    public void setAlipay(int alipay) {
        this.alipay = alipay;
    }
}
