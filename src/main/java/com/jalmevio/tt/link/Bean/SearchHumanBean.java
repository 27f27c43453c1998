/*
 * Holds a search reply with a numeric code, a result string, a list of users and a list of
 * communities. Users carry an id, nickname and head image URL; communities carry an id, title and
 * title image URL. Both lists are stored and returned as given.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class SearchHumanBean {
    private int code;
    private String result;
    private List<UsersBean> users;
    private List<CommunitiesBean> communities;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Only a getter exists for result, so code outside the class cannot assign it.
     */
    public String getResult() {
        return result;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    public List<CommunitiesBean> getCommunities() {
        return communities;
    }

    public void setCommunities(List<CommunitiesBean> communities) {
        this.communities = communities;
    }

    /**
     * This UsersBean is a type of its own, apart from the same-named nested types in the other
     * beans.
     */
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

    /**
     * This CommunitiesBean has fewer fields than the one in SomeHumanBean and is a different type.
     */
    public static class CommunitiesBean {
        private int id;
        private String title;
        private String titleImageUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleImageUrl() {
            return titleImageUrl;
        }

        public void setTitleImageUrl(String titleImageUrl) {
            this.titleImageUrl = titleImageUrl;
        }
    }
}
