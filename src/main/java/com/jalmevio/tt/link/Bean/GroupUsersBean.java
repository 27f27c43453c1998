/*
 * Holds a reply made of a numeric code and a list of users, each with an id, a nickname and a head
 * image URL. The class and its nested UsersBean only store and return these values. Until set,
 * code is 0 and users is null.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class GroupUsersBean {
    private int code;
    private List<UsersBean> users;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this bean.
     */
    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    public static class UsersBean {
        private int id;
        private String nickName;
        private String headUrl;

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
    }
}
