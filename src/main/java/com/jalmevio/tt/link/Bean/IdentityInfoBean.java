/*
 * Holds a reply with a numeric code, one user and a list of users, both of the nested UsersBean
 * type. That type carries an id, nickname, head image URL, account, a numeric sex value and a
 * token. All members are plain stored values with no checks or conversion.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class IdentityInfoBean {
    private int code;
    /**
     * user and users are separate fields, so setting one leaves the other untouched; either may be
     * null while the other is filled.
     */
    private UsersBean user;
    private List<UsersBean> users;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UsersBean getUser() {
        return user;
    }

    public void setUser(UsersBean user) {
        this.user = user;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    /**
     * This UsersBean is its own type, distinct from the UsersBean nested in other beans despite
     * the same simple name, so instances cannot be passed between them.
     */
    public static class UsersBean {
        private int id;
        private String nickName;
        private String headUrl;
        private String account;
        private int sex;
        private String token;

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

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
