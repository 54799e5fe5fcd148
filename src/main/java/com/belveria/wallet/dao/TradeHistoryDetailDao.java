package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class TradeHistoryDetailDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public TradeDetailInfo result;

    /**
     * isUsualTransfer and isMining are primitives that read false until set; isInSite is a String,
     * so test it with "1".equals(isInSite).
     */
    public static class TradeDetailInfo extends BaseErr {

        @a_2
        @c_2(a = "orderNo")
        public String orderNo;

        @a_2
        @c_2(a = "phone")
        public String phone;

        @a_2
        @c_2(a = "fromAddr")
        public String fromAddr;

        @a_2
        @c_2(a = "coinName")
        public String coinName;

        @a_2
        @c_2(a = "num")
        public String num;

        @a_2
        @c_2(a = "amount")
        public String amount;

        @a_2
        @c_2(a = "currentAmount")
        public String currentAmount;

        @a_2
        @c_2(a = "recdStatusStr")
        public String recdStatusStr;

        @a_2
        @c_2(a = "createTime")
        public String createTime;

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "transferTypeStr")
        public String transferTypeStr;

        @a_2
        @c_2(a = "nickName")
        public String nickName;

        @a_2
        @c_2(a = "recdId")
        public String recdId;

        @a_2
        @c_2(a = "thirdOrderNo")
        public String thirdOrderNo;

        @a_2
        @c_2(a = "receivedAmount")
        public String receivedAmount;

        @a_2
        @c_2(a = "computePower")
        public String computePower;

        @a_2
        @c_2(a = "transferType")
        public String transferType;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "recdStatus")
        public String recdStatus;

        @a_2
        @c_2(a = "toAddr")
        public String toAddr;

        @a_2
        @c_2(a = "fee")
        public String fee;
        @a_2
        @c_2(a = "redenvlpType")
        public String redenvlpType;

        /**
         * Field and annotation both spell it redenvlpTotalAmout; changing one spelling alone makes
         * them differ.
         */
        @a_2
        @c_2(a = "redenvlpTotalAmout")
        public String redenvlpTotalAmout;

        //是否为慢转账
        @a_2
        @c_2(a = "isUsualTransfer")
        public boolean isUsualTransfer;
        //是否为挖宝转入
        @a_2
        @c_2(a = "isMining")
        public boolean isMining;

        //1:站内转账 0:站外转账
        @a_2
        @c_2(a = "isInSite")
        public String isInSite;

        @a_2
        @c_2(a = "addr")
        public String addr;

        @a_2
        @c_2(a = "transferTypeId")
        public String transferTypeId;
    }
}
