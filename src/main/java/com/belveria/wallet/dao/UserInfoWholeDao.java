package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class UserInfoWholeDao extends BaseErr implements Serializable {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result implements Serializable {

        @a_2
        @c_2(a = "phone")
        public String phone;

        @a_2
        @c_2(a = "nickName")
        public String nickName;

        @a_2
        @c_2(a = "realName")
        public String realName;

        @a_2
        @c_2(a = "cardNo")
        public String cardNo;

        @a_2
        @c_2(a = "nickStatus")
        public String nickStatus;

        /**
         * AuditStatus keeps its capital A in both field and annotation.
         */
        @a_2
        @c_2(a = "AuditStatus")
        public String AuditStatus;

        @a_2
        @c_2(a = "reason")
        public String reason;


        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        /**
         * The field name canInvite differs from the buyPet name in its annotation; keep the
         * annotation value when renaming the field.
         */
        @a_2
        @c_2(a = "buyPet")
        public boolean canInvite;
        /**
         * Primitive int, so it reads 0 until set.
         */
        @a_2
        @c_2(a = "nodeLevel")
        public int nodeLevel;
        @a_2
        @c_2(a = "inviteUrl")
        public String inviteUrl;

        @a_2
        @c_2(a = "brushAgency")
        public BrushAngencyEntity brushAgency;
    }
}
