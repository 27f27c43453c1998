/*
 * Holds an int code and a money amount kept as a String, so no arithmetic is done on it here.
 */
package com.jalmevio.tt.link.Bean;

public class GiveCarhBean {
    private int code;
    private String money;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
