/*
 * Holds a code and a list of friends, each with an int id, a nickname and a headUrl string.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class FriendListBean {
    private int code;
    /**
     * Null until set, which callers see as distinct from an empty list.
     */
    private List<FriendsBean> friends;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<FriendsBean> getFriends() {
        return friends;
    }

    public void setFriends(List<FriendsBean> friends) {
        this.friends = friends;
    }

    public static class FriendsBean {
        private int id;
        private String nickName;
        /**
         * Stored as given; no host is prefixed here.
         */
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
