/*
 * Gson model whose "result" object holds a list of profit entries, each with a type name, amount,
 * source phone, creation date and remark as strings.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Desc 收益记录
 */
public class ProfitHistoryDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public ProfitHistory result;

    public class ProfitHistory {
        @SerializedName(value = "list")
        @Expose
        public List<ProfitHistoryBean> list;
    }

    public class ProfitHistoryBean {
        @SerializedName(value = "ptypeName")
        @Expose
        public String ptypeName;

        @SerializedName(value = "amount")
        @Expose
        public String amount;

        @SerializedName(value = "fromPhone")
        @Expose
        public String fromPhone;

        /**
         * Read from the JSON key "createDate" into a field named createTime; match the key, not
         * the field, against the server reply.
         */
        @SerializedName(value = "createDate")
        @Expose
        public String createTime;

        @SerializedName(value = "remark")
        @Expose
        public String remark;
    }

}
