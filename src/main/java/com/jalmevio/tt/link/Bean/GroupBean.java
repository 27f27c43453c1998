/*
 * Holds a code, a result text and one groups object with an int id and a name.
 */
package com.jalmevio.tt.link.Bean;

public class GroupBean {
    private int code;
    private String result;
    /**
     * Despite the plural name, this holds a single GroupsBean, not a list.
     */
    private GroupsBean groups;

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

    public GroupsBean getGroups() {
        return groups;
    }

    public void setGroups(GroupsBean groups) {
        this.groups = groups;
    }

    /**
     * Distinct from GetGroupBean's nested GroupBean, which also carries imageUrl.
     */
    public static class GroupsBean {
        private int id;
        private String name;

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
    }
}
