/*
 * Holds a code and one nested version record with a version number, creation time, remark, url,
 * size and update flag. The class only stores these values and gives none of them a meaning.
 */
package com.jalmevio.tt.link.Bean;

public class CheckVersionBean {
    private int code;
    private VersionBean version;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public static class VersionBean {
        /**
         * A String, so ordering versions needs parsing; nothing here compares them.
         */
        private String versionNumber;
        /**
         * createTime is a String here, unlike the long createTime in GetUserNewsListBean.
         */
        private String createTime;
        private String remark;
        private String url;
        /**
         * size and updateFlag read 0 when never set, so 0 can't be told apart from an unset value.
         */
        private int size;
        private int updateFlag;

        public String getVersionNumber() {
            return versionNumber;
        }

        public void setVersionNumber(String versionNumber) {
            this.versionNumber = versionNumber;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getUpdateFlag() {
            return updateFlag;
        }

        public void setUpdateFlag(int updateFlag) {
            this.updateFlag = updateFlag;
        }
    }
}
