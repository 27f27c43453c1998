/*
 * Holds a reply with a numeric code and a list of groups, each with an id, a name and an image
 * URL; all members only store values.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class ObtainGroupBean {
    private int code;
    private List<GroupsBean> groups;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this bean; it is null
     * until setGroups runs.
     */
    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    public static class GroupsBean {
        private int id;
        private String name;
        private String imageUrl;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
