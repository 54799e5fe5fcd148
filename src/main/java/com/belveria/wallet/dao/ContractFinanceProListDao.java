package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.ArrayList;

public class ContractFinanceProListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        /**
         * The c_2 value of the product list is "result", inside the outer "result", so the list
         * sits two levels deep.
         */
        @a_2
        @c_2(a = "agreement")
        public AgreementEntity agreement;
        /**
         * total is text, so parse it before doing arithmetic.
         */
        @a_2
        @c_2(a = "total")
        public String total;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "inviteUrl")
        public String inviteUrl;
        @a_2
        @c_2(a = "prizeUrl")
        public String prizeUrl;
        @a_2
        @c_2(a = "rankingUrl")
        public String rankingUrl;
        @a_2
        @c_2(a = "rewardRulesUrl")
        public String rewardRulesUrl;
        @a_2
        @c_2(a = "result")
        public ArrayList<HotFinanceProEntity> result;
        @a_2
        @c_2(a = "url")
        public String url;

    }
}
