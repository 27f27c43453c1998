/*
 * Holds a reply with a numeric code, a list of communities and a list of labels. Each community
 * has an id, title, read count, address, title image URL and a count of content images. Each label
 * has an id, a name and an image URL. The class only stores and returns these values.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class SomeHumanBean {
    private int code;
    private List<CommunitiesBean> communities;
    private List<LabelsBean> labels;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CommunitiesBean> getCommunities() {
        return communities;
    }

    public void setCommunities(List<CommunitiesBean> communities) {
        this.communities = communities;
    }

    public List<LabelsBean> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelsBean> labels) {
        this.labels = labels;
    }

    /**
     * This CommunitiesBean is its own type, with more fields than the one nested in
     * SearchHumanBean, so objects of one cannot stand in for the other.
     */
    public static class CommunitiesBean {
        private int id;
        private String title;
        /**
         * readNumber and contentImageNumber are ints, so they read 0 both when unset and when the
         * count is truly zero.
         */
        private int readNumber;
        private String address;
        private String titleImageUrl;
        private int contentImageNumber;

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

        public int getReadNumber() {
            return readNumber;
        }

        public void setReadNumber(int readNumber) {
            this.readNumber = readNumber;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getTitleImageUrl() {
            return titleImageUrl;
        }

        public void setTitleImageUrl(String titleImageUrl) {
            this.titleImageUrl = titleImageUrl;
        }

        public int getContentImageNumber() {
            return contentImageNumber;
        }

        public void setContentImageNumber(int contentImageNumber) {
            this.contentImageNumber = contentImageNumber;
        }
    }

    /**
     * LabelsBean here adds an imageUrl, unlike the label types in SecondLabelBean and
     * ThirdLabelBean.
     */
    public static class LabelsBean {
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
