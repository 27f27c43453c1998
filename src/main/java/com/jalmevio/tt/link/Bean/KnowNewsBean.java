/*
 * Holds a list of news items, each with an id, a title, a creation time as text, a title number
 * and three separate title URLs. Unlike most beans beside it there is no code field here, and the
 * class only stores values.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class KnowNewsBean {
    private List<KnowNewsesBean> knowNewses;

    public List<KnowNewsesBean> getKnowNewses() {
        return knowNewses;
    }

    public void setKnowNewses(List<KnowNewsesBean> knowNewses) {
        this.knowNewses = knowNewses;
    }

    public static class KnowNewsesBean {
        private int id;
        private String title;
        /**
         * createTime is a String, so ordering or formatting by time needs the caller to parse it.
         */
        private String createTime;
        private int titleNumber;
        /**
         * The three URLs are distinct fields rather than a list, so code that picks one by index
         * must map 0, 1 and 2 to getTitleUrl0, getTitleUrl1 and getTitleUrl2 itself; titleNumber
         * is not checked against them.
         */
        private String titleUrl0;
        private String titleUrl1;
        private String titleUrl2;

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

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getTitleNumber() {
            return titleNumber;
        }

        public void setTitleNumber(int titleNumber) {
            this.titleNumber = titleNumber;
        }

        public String getTitleUrl0() {
            return titleUrl0;
        }

        public void setTitleUrl0(String titleUrl0) {
            this.titleUrl0 = titleUrl0;
        }

        public String getTitleUrl1() {
            return titleUrl1;
        }

        public void setTitleUrl1(String titleUrl1) {
            this.titleUrl1 = titleUrl1;
        }

        public String getTitleUrl2() {
            return titleUrl2;
        }

        public void setTitleUrl2(String titleUrl2) {
            this.titleUrl2 = titleUrl2;
        }
    }
}
