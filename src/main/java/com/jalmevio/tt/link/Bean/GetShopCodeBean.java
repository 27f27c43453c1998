/*
 * Holds a code, a result text and a nested shop carrying a qrUrl string.
 */
package com.jalmevio.tt.link.Bean;

public class GetShopCodeBean {
    private int code;
    private String result;
    private ShopBean shop;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * result has no setter, so within this class only a direct field write can fill it.
     */
    public String getResult() {
        return result;
    }

    public ShopBean getShop() {
        return shop;
    }

    public void setShop(ShopBean shop) {
        this.shop = shop;
    }

    public static class ShopBean {
        private String qrUrl;

        public String getQrUrl() {
            return qrUrl;
        }

        public void setQrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
        }
    }
}
