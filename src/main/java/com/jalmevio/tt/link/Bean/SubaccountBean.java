/*
 * Holds a reply with a numeric code, a result string and a user of the nested UserBean type. That
 * type declares no fields, so user tells only whether it is present or null.
 */
package com.jalmevio.tt.link.Bean;

public class SubaccountBean {
    private int code;
    private String result;
    private UserBean user;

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

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
    }
}
