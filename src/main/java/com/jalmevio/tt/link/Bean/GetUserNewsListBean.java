/*
 * Holds a code and a list of usernewes entries, each with a title, a url, a creation time and an
 * audit state text.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class GetUserNewsListBean {
    private int code;
    private List<UsernewesBean> usernewes;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<UsernewesBean> getUsernewes() {
        return usernewes;
    }

    public void setUsernewes(List<UsernewesBean> usernewes) {
        this.usernewes = usernewes;
    }

    public static class UsernewesBean {
        private String title;
        private String url;
        /**
         * A long, unlike the String times in the other beans here. Its unit isn't fixed by this
         * class, and an unset value reads as 0.
         */
        private long createTime;
        /**
         * A display string; no state code is stored beside it.
         */
        private String auditStateValue;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getAuditStateValue() {
            return auditStateValue;
        }

        public void setAuditStateValue(String auditStateValue) {
            this.auditStateValue = auditStateValue;
        }
    }
}
