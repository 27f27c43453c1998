/*
 * Holds a search reply with a numeric code, a result string and at most one user, who carries an
 * id, a nickname and a head image URL.
 */
package com.jalmevio.tt.link.Bean;

public class SearchFriendBean {
    private int code;
    private String result;
    /**
     * user is a single object, not a list, and stays null until setUser runs, so callers must
     * check it before reading its fields.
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

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public static class UserBean {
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
