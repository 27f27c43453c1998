/*
 * Holds an int code and an info string behind plain getters and setters, with no logic of its own.
 */
package com.jalmevio.tt.link.Bean;

public class AliPayBean {
    private int code;
    private String info;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
