/*
 * Holds a code, a result text and a list of user labels, each of which carries only a label name.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class CommunityLabelBean {
    private int code;
    private String result;
    private List<UserLabelsBean> userLabels;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * result has no setter, so within this class only a direct field write can fill it; otherwise
     * it stays null.
     */
    public String getResult() {
        return result;
    }

    public List<UserLabelsBean> getUserLabels() {
        return userLabels;
    }

    public void setUserLabels(List<UserLabelsBean> userLabels) {
        this.userLabels = userLabels;
    }

    public static class UserLabelsBean {
        private String labelName;

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }
}
