/*
 * Holds a reply with a code, result, token, mobile, voucher flag, message and a user of the
 * LoginBean.UserBean type, so the user part has the same shape as in a login reply.
 */
package com.jalmevio.tt.link.Bean;

public class RegisterNextBean {
    private int code;
    private String result;
    /**
     * token and mobile here are separate from the token and mobile inside user; nothing in this
     * class keeps them in step.
     */
    private String token;
    private String mobile;
    private int voucherFlag;
    private String message;
    private LoginBean.UserBean user;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getVoucherFlag() {
        return voucherFlag;
    }

    public void setVoucherFlag(int voucherFlag) {
        this.voucherFlag = voucherFlag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LoginBean.UserBean getUser() {
        return user;
    }

    public void setUser(LoginBean.UserBean user) {
        this.user = user;
    }
}
