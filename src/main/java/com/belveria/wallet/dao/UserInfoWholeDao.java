/*
 * Carries the full user profile reply: under result come phone, nickName, realName, cardNo, nick
 * and audit statuses with a reason, a url, a desctxt, an invite link, a nodeLevel number, a
 * canInvite flag and a brushAgency object. result has no default and is null without its key.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfoWholeDao extends BaseErr implements Serializable {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result implements Serializable {

        @Expose
        @SerializedName("phone")
        public String phone;

        @Expose
        @SerializedName("nickName")
        public String nickName;

        @Expose
        @SerializedName("realName")
        public String realName;

        @Expose
        @SerializedName("cardNo")
        public String cardNo;

        @Expose
        @SerializedName("nickStatus")
        public String nickStatus;

        /**
         * The key is AuditStatus with a capital A. Gson matches keys case-sensitively, so
         * auditStatus in the JSON would leave this field null.
         */
        @Expose
        @SerializedName("AuditStatus")
        public String AuditStatus;

        @Expose
        @SerializedName("reason")
        public String reason;


        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        /**
         * canInvite is filled from the JSON key buyPet; it is false when that key is absent.
         */
        @Expose
        @SerializedName("buyPet")
        public boolean canInvite;
        /**
         * nodeLevel is 0 when the key is missing, so a value of 0 cannot tell an absent key from a
         * real level 0.
         */
        @Expose
        @SerializedName("nodeLevel")
        public int nodeLevel;
        @Expose
        @SerializedName("inviteUrl")
        public String inviteUrl;

        @Expose
        @SerializedName("brushAgency")
        public BrushAngencyEntity brushAgency;
    }
}
