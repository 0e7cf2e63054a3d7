/*
 * Plain bean pairing an invite code with its expiry time; expireAt is 0 until set.
 */
package com.valsato.live.bean;

/**
 * An invite code and the time it expires.
 */
public class InviteCode {
    private String code;
    private long expireAt;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }
}
