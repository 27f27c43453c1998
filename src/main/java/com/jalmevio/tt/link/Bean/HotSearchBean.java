/*
 * Holds a reply with a numeric code, a result string and a list of hot labels, each carrying only
 * a name; nothing here is computed.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class HotSearchBean {
    private int code;
    private String result;
    private List<HotLabelsBean> hotLabels;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Only a getter exists, so code outside this class cannot assign result.
     */
    public String getResult() {
        return result;
    }

    public List<HotLabelsBean> getHotLabels() {
        return hotLabels;
    }

    public void setHotLabels(List<HotLabelsBean> hotLabels) {
        this.hotLabels = hotLabels;
    }

    public static class HotLabelsBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
