/*
 * Holds a sign-in reply with a numeric code and a gold amount; both are ints and read 0 until set.
 */
package com.jalmevio.tt.link.Bean;

public class SignInBean {
    private int code;
    private int gold;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
