/*
 * Holds a single user record with no code or result field, unlike the reply beans beside it. The
 * nested UserBean carries an id, a numeric member type, an open id, two head image URLs, two
 * nicknames, voucher text, a saved amount, an account, a numeric sex value and a password, all
 * stored as given.
 */
package com.jalmevio.tt.link.Bean;

public class UserMemberMineBean {
    /**
     * user is null until setUser runs, so callers must check it before reading the nested fields.
     */
    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
        private int id;
        /**
         * memberType and sex are ints with no range check, and read 0 until set.
         */
        private int memberType;
        private String openId;
        /**
         * headUrl and headImgUrl are separate fields, as are nickName and wxNickName; nothing here
         * picks one over the other, so the caller decides which to show.
         */
        private String headUrl;
        private String nickName;
        private String headImgUrl;
        private String wxNickName;
        /**
         * voucherStr and saveAmount are Strings, so any arithmetic on them needs parsing first.
         */
        private String voucherStr;
        private String saveAmount;
        private String account;
        private int sex;
        private String password;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMemberType() {
            return memberType;
        }

        public void setMemberType(int memberType) {
            this.memberType = memberType;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public void setHeadImgUrl(String headImgUrl) {
            this.headImgUrl = headImgUrl;
        }

        public String getWxNickName() {
            return wxNickName;
        }

        public void setWxNickName(String wxNickName) {
            this.wxNickName = wxNickName;
        }

        public String getVoucherStr() {
            return voucherStr;
        }

        public void setVoucherStr(String voucherStr) {
            this.voucherStr = voucherStr;
        }

        public String getSaveAmount() {
            return saveAmount;
        }

        public void setSaveAmount(String saveAmount) {
            this.saveAmount = saveAmount;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
