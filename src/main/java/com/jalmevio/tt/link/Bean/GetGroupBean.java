/*
 * Holds a code, a result text, an int status, an int count and one nested group with id, name and
 * imageUrl.
 */
package com.jalmevio.tt.link.Bean;

public class GetGroupBean {
    private int code;
    private String result;
    /**
     * status and count are plain ints with no meaning assigned here; both read 0 when never set.
     */
    private int status;
    private int count;
    /**
     * Inside this class the name GroupBean resolves to the nested class below, not to the
     * top-level com.jalmevio.tt.link.Bean.GroupBean, so the two types are not interchangeable.
     */
    private GroupBean group;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public GroupBean getGroup() {
        return group;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    public static class GroupBean {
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
