/*
 * Holds a reply with a code, result, token, user id, referral flag and a user of the
 * LoginBean.UserBean type. It combines the fields of RegisterBean with a token and a login-shaped
 * user.
 */
package com.jalmevio.tt.link.Bean;

public class WeChatCodeBean {
    private int code;
    private String result;
    private String token;
    /**
     * userId is a separate int from the id inside user, and nothing here keeps the two equal.
     */
    private int userId;
    private int referralFlag;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getReferralFlag() {
        return referralFlag;
    }

    public void setReferralFlag(int referralFlag) {
        this.referralFlag = referralFlag;
    }

    public LoginBean.UserBean getUser() {
        return user;
    }

    public void setUser(LoginBean.UserBean user) {
        this.user = user;
    }
}
