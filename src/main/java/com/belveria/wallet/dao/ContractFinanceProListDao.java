/*
 * Maps a reply listing financial products together with their supporting links. Result bundles an
 * AgreementEntity, a total as text, invite, prize, ranking and reward-rule urls, and the
 * HotFinanceProEntity list. No field has an initializer, so each one is null when its key is
 * missing.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContractFinanceProListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        /**
         * The SerializedName value of the product list is "result", inside the outer "result", so the list
         * sits two levels deep.
         */
        @Expose
        @SerializedName("agreement")
        public AgreementEntity agreement;
        /**
         * total is text such as "12", not an int, so parse it before using it for paging or
         * counts.
         */
        @Expose
        @SerializedName("total")
        public String total;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("inviteUrl")
        public String inviteUrl;
        @Expose
        @SerializedName("prizeUrl")
        public String prizeUrl;
        @Expose
        @SerializedName("rankingUrl")
        public String rankingUrl;
        @Expose
        @SerializedName("rewardRulesUrl")
        public String rewardRulesUrl;
        @Expose
        @SerializedName("result")
        public ArrayList<HotFinanceProEntity> result;
        @Expose
        @SerializedName("url")
        public String url;

    }
}
