package com.jalmevio.tt.link.Bean;

public class WeChatLoginBean {
    private int code;
    private String token;
    private LoginBean.UserBean user;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginBean.UserBean getUser() {
        return user;
    }

    public void setUser(LoginBean.UserBean user) {
        this.user = user;
    }
}
