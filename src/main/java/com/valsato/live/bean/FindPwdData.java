/*
 * Passes state between the password recovery steps as a plain bean; both fields stay null until a
 * step sets them.
 */
package com.valsato.live.bean;

/**
 * Data shared by the password recovery steps: the phone number and the token from verification.
 */
public class FindPwdData {
    private String phoneNo;
    private String token;

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
