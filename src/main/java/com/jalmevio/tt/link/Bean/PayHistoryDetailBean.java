/*
 * Holds one payment history reply: a numeric code, a result string and a single PayHistoriesBean.
 * That object has the user's nickname, an amount as text, a type name, a creation time and a code
 * of its own. Despite the plural name, payHistories is one object, not a list.
 */
package com.jalmevio.tt.link.Bean;

public class PayHistoryDetailBean {
    private int code;
    private String result;
    private PayHistoriesBean payHistories;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public PayHistoriesBean getPayHistories() {
        return payHistories;
    }

    public void setPayHistories(PayHistoriesBean payHistories) {
        this.payHistories = payHistories;
    }

    public static class PayHistoriesBean {
        private UserEntityBean userEntity;
        /**
         * moneyStr is text, so any sum or comparison of amounts needs parsing by the caller.
         */
        private String moneyStr;
        private String typeName;
        private String createTime;
        /**
         * This code is a String and is separate from the outer int code, so the two are read with
         * different getters and types.
         */
        private String code;

        public UserEntityBean getUserEntity() {
            return userEntity;
        }

        public void setUserEntity(UserEntityBean userEntity) {
            this.userEntity = userEntity;
        }

        public String getMoneyStr() {
            return moneyStr;
        }

        public void setMoneyStr(String moneyStr) {
            this.moneyStr = moneyStr;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * userEntity may be null until set, so reading getUserEntity().getNickName() needs a null
         * check first.
         */
        public static class UserEntityBean {
            private String nickName;

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }
        }
    }
}
