/*
 * Holds a registration reply with a numeric code, a result string, a user id and a referral flag;
 * the id and the flag are ints and read 0 until set.
 */
package com.jalmevio.tt.link.Bean;

public class RegisterBean {
    private int code;
    private String result;
    private int userId;
    private int referralFlag;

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
}
