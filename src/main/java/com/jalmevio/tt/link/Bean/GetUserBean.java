/*
 * Holds a code, a result text, an int status and one nested user with id, nickname, headUrl,
 * mobile and an int sex.
 */
package com.jalmevio.tt.link.Bean;

public class GetUserBean {
    private int code;
    private String result;
    private int status;
    /**
     * Null when never set, in which case getUser returns null.
     */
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * A type of its own, separate from the LoginBean.UserBean used by CutAccountBean, so the two
     * can't be assigned to each other.
     */
    public static class UserBean {
        private int id;
        private String nickName;
        private String headUrl;
        private String mobile;
        /**
         * An int with no meaning assigned here; like status and id, an unset value reads as 0.
         */
        private int sex;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
