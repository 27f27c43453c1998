/*
 * Holds a code and a nested shop with one double discount.
 */
package com.jalmevio.tt.link.Bean;

public class GetDiscountBean {
    private int code;
    private ShopBean shop;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ShopBean getShop() {
        return shop;
    }

    public void setShop(ShopBean shop) {
        this.shop = shop;
    }

    public static class ShopBean {
        /**
         * No range is enforced, and an unset discount reads as 0.0.
         */
        private double discount;

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }
}
