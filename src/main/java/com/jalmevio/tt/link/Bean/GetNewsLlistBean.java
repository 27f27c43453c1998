/*
 * Holds a list of news entries, each with a title, a source, a url, an image count and three image
 * url slots. Unlike most beans here, it has no code field.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class GetNewsLlistBean {
    private List<NewesBean> newes;

    public List<NewesBean> getNewes() {
        return newes;
    }

    public void setNewes(List<NewesBean> newes) {
        this.newes = newes;
    }

    public static class NewesBean {
        /**
         * Nothing here ties imgNumber to how many of imgUrl1 to imgUrl3 are filled, so a reader
         * choosing a layout from it still has to check each slot for null.
         */
        private int imgNumber;
        private String title;
        private String source;
        private String imgUrl1;
        private String imgUrl2;
        private String imgUrl3;
        /**
         * Stored as given; no scheme or host is added or checked here.
         */
        private String url;

        public int getImgNumber() {
            return imgNumber;
        }

        public void setImgNumber(int imgNumber) {
            this.imgNumber = imgNumber;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getImgUrl1() {
            return imgUrl1;
        }

        public void setImgUrl1(String imgUrl1) {
            this.imgUrl1 = imgUrl1;
        }

        public String getImgUrl2() {
            return imgUrl2;
        }

        public void setImgUrl2(String imgUrl2) {
            this.imgUrl2 = imgUrl2;
        }

        public String getImgUrl3() {
            return imgUrl3;
        }

        public void setImgUrl3(String imgUrl3) {
            this.imgUrl3 = imgUrl3;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
