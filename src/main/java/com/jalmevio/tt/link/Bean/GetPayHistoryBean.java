/*
 * Holds a code, a total money string and a list of payment records. Each record has an id, a type
 * name, a creation time, a money string, a status text and a nested user entity carrying only a
 * nickname.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class GetPayHistoryBean {
    private int code;
    /**
     * Kept as a String, so no sum is computed here, and it is not checked against the records'
     * moneyStr values.
     */
    private String countMoney;
    private List<PayHistoriesBean> payHistories;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCountMoney() {
        return countMoney;
    }

    public void setCountMoney(String countMoney) {
        this.countMoney = countMoney;
    }

    public List<PayHistoriesBean> getPayHistories() {
        return payHistories;
    }

    public void setPayHistories(List<PayHistoriesBean> payHistories) {
        this.payHistories = payHistories;
    }

    public static class PayHistoriesBean {
        private int id;
        private UserEntityBean userEntity;
        private String typeName;
        /**
         * Times and amounts are Strings in this record, so sorting or adding them needs parsing by
         * the caller.
         */
        private String createTime;
        private String moneyStr;
        /**
         * A display string; no status code is stored beside it.
         */
        private String statusValue;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public UserEntityBean getUserEntity() {
            return userEntity;
        }

        public void setUserEntity(UserEntityBean userEntity) {
            this.userEntity = userEntity;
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

        public String getMoneyStr() {
            return moneyStr;
        }

        public void setMoneyStr(String moneyStr) {
            this.moneyStr = moneyStr;
        }

        public String getStatusValue() {
            return statusValue;
        }

        public void setStatusValue(String statusValue) {
            this.statusValue = statusValue;
        }

        /**
         * Separate from the UserEntityBean types in GetRebateListBean. A record with no user
         * entity set returns null from getUserEntity.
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
