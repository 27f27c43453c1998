/*
 * Holds a reply with a numeric code and two lists: labels with an id and a name, and user labels
 * with only a label name. The two lists are separate fields, and nothing here links a user label
 * to a label.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class SecondLabelBean {
    private int code;
    private List<LabelsBean> labels;
    private List<UserLabelsBean> userLabels;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<LabelsBean> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelsBean> labels) {
        this.labels = labels;
    }

    public List<UserLabelsBean> getUserLabels() {
        return userLabels;
    }

    public void setUserLabels(List<UserLabelsBean> userLabels) {
        this.userLabels = userLabels;
    }

    public static class LabelsBean {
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

    /**
     * UserLabelsBean has no id, so matching it to a LabelsBean can only go by name.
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
}
