/*
 * Holds a reply with a numeric code, a total fee and a timestamp. The fee and the timestamp are
 * Strings, so any arithmetic or time use needs parsing first.
 */
package com.jalmevio.tt.link.Bean;

public class LinkPayBean {
    private int code;
    private String total_fee;
    private String timestamp;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
