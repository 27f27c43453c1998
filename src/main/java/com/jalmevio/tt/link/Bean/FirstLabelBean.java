/*
 * Holds a code and a two-level label tree: each top label has an id, a name and a list of child
 * entries, and each child carries only a label name.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class FirstLabelBean {
    private int code;
    private List<LabelsBean> labels;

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

    public static class LabelsBean {
        private int id;
        private String name;
        /**
         * Null when never set, so a label without children may show up as null rather than as an
         * empty list.
         */
        private List<ChildrenBean> children;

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

        public List<ChildrenBean> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean> children) {
            this.children = children;
        }

        /**
         * Children keep no id or parent link; they are tied to their label only by sitting in its
         * list.
         */
        public static class ChildrenBean {
            private String labelName;

            public String getLabelName() {
                return labelName;
            }

            public void setLabelName(String labelName) {
                this.labelName = labelName;
            }
        }
    }
}
