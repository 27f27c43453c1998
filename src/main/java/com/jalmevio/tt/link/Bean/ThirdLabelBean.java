/*
 * Holds a reply with a numeric code, a result string and a list of labels that each carry only a
 * name.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class ThirdLabelBean {
    private int code;
    private String result;
    private List<LabelsBean> labels;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Only a getter exists for result, so code outside the class cannot assign it.
     */
    public String getResult() {
        return result;
    }

    public List<LabelsBean> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelsBean> labels) {
        this.labels = labels;
    }

    public static class LabelsBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
