/*
 * Holds a reply with a numeric code and a list of languages, each with a display name and a
 * logogram string; the class only stores and returns these values.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class SelectLanguagesBean {
    private int code;
    private List<LanguagesBean> languages;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<LanguagesBean> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguagesBean> languages) {
        this.languages = languages;
    }

    /**
     * name and logogram are set independently, so either may be null while the other holds a
     * value.
     */
    public static class LanguagesBean {
        private String name;
        private String logogram;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogogram() {
            return logogram;
        }

        public void setLogogram(String logogram) {
            this.logogram = logogram;
        }
    }
}
