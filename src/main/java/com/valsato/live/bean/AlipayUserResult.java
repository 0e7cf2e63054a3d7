/*
 * Holds a result that carries either a share response or an error response, both typed
 * AliPayUserInfo, plus a sign string. It does no validation, and any field left unset stays null.
 */
package com.valsato.live.bean;

public class AlipayUserResult {
    /**
     * The snake_case field names are kept as written, so code that maps fields by name can find
     * them.
     */
    private AliPayUserInfo alipay_user_info_share_response;
    private AliPayUserInfo error_response;
    private String sign;

    public AliPayUserInfo getAlipay_user_info_share_response() {
        return alipay_user_info_share_response;
    }

    public void setAlipay_user_info_share_response(AliPayUserInfo alipay_user_info_share_response) {
        this.alipay_user_info_share_response = alipay_user_info_share_response;
    }

    public AliPayUserInfo getError_response() {
        return error_response;
    }

    public void setError_response(AliPayUserInfo error_response) {
        this.error_response = error_response;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
