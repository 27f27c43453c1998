/*
 * Holds a code and two lists: userLabels, whose items carry labelName, and lables, whose items
 * carry name. These are two separate element types with different field names.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class GetLabelListBean {
    private int code;
    private List<UserLabelsBean> userLabels;
    /**
     * The field keeps the spelling lables.
     */
    private List<LablesBean> lables;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<UserLabelsBean> getUserLabels() {
        return userLabels;
    }

    public void setUserLabels(List<UserLabelsBean> userLabels) {
        this.userLabels = userLabels;
    }

    public List<LablesBean> getLables() {
        return lables;
    }

    public void setLables(List<LablesBean> lables) {
        this.lables = lables;
    }

    /**
     * A type of its own, separate from CommunityLabelBean.UserLabelsBean despite the same shape,
     * so a list of one can't be assigned to the other.
     */
    public static class UserLabelsBean {
        private String labelName;

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }

    public static class LablesBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
