/*
 * Holds a code, a top-level user entity carrying returnMoneyStr, and a list of rebate entries.
 * Each entry has a creation time, a money string and its own user entity with headUrl and
 * nickname.
 */
package com.jalmevio.tt.link.Bean;

import java.util.List;

public class GetRebateListBean {
    private int code;
    private UserEntityBean userEntity;
    private List<RebateEntitiesBean> rebateEntities;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UserEntityBean getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(UserEntityBean userEntity) {
        this.userEntity = userEntity;
    }

    public List<RebateEntitiesBean> getRebateEntities() {
        return rebateEntities;
    }

    public void setRebateEntities(List<RebateEntitiesBean> rebateEntities) {
        this.rebateEntities = rebateEntities;
    }

    /**
     * Two classes share the name UserEntityBean in this file; this outer one carries only
     * returnMoneyStr and is the type of the top-level userEntity field.
     */
    public static class UserEntityBean {
        /**
         * A String amount; nothing here parses or formats it.
         */
        private String returnMoneyStr;

        public String getReturnMoneyStr() {
            return returnMoneyStr;
        }

        public void setReturnMoneyStr(String returnMoneyStr) {
            this.returnMoneyStr = returnMoneyStr;
        }
    }

    public static class RebateEntitiesBean {
        /**
         * Inside RebateEntitiesBean the name UserEntityBean resolves to its own nested class
         * below, so this field has headUrl and nickName, not returnMoneyStr.
         */
        private UserEntityBean userEntity;
        private String createTime;
        private String moneyStr;

        public UserEntityBean getUserEntity() {
            return userEntity;
        }

        public void setUserEntity(UserEntityBean userEntity) {
            this.userEntity = userEntity;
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

        public static class UserEntityBean {
            /**
             * Stored as given; no host is prefixed here.
             */
            private String headUrl;
            private String nickName;

            public String getHeadUrl() {
                return headUrl;
            }

            public void setHeadUrl(String headUrl) {
                this.headUrl = headUrl;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }
        }
    }
}
