/*
 * Carries only an int code, with a getter and setter and no logic.
 */
package com.jalmevio.tt.link.Bean;

public class CheckGwBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
