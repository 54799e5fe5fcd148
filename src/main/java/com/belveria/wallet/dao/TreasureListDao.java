package com.belveria.wallet.dao;

import android.support.annotation.NonNull;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class TreasureListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public TreasureListResult result = new TreasureListResult();

    public class TreasureListResult {

        /**
         * list has no default, unlike miningTips, so check it for null before use.
         */
        @a_2
        @c_2(a = "list")
        public List<TreasureInfo> list;

        @a_2
        @c_2(a = "miningTips")
        public MiningTipsInfo miningTips = new MiningTipsInfo();

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "reward")
        public String reward;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "mapUrl")
        public ConfigLinkUrl mapUrl;

        //视屏遮罩是否显示
        @a_2
        @c_2(a = "isShow")
        public boolean isShow;
    }

    public class MiningTipsInfo {

        @a_2
        @c_2(a = "treasureCreateEnbale")
        public boolean treasureCreateEnbale;

        @a_2
        @c_2(a = "scrollBarUrl")
        public String scrollBarUrl;

        @a_2
        @c_2(a = "scrollBarContent")
        public String scrollBarContent;

        @a_2
        @c_2(a = "tipsUrl")
        public String tipsUrl;

        @a_2
        @c_2(a = "tipsContent")
        public String tipsContent;
    }

    //提升算力、今日收益、今日指数等处的跳转链接
    public class ConfigLinkUrl{

        @a_2
        @c_2(a = "increasePowerUrl")
        public String increasePowerUrl;

        @a_2
        @c_2(a = "todayBenifitUrl")
        public String todayBenifitUrl;

        @a_2
        @c_2(a = "todayIndexUrl")
        public String todayIndexUrl;

        //邀好友加速挖宝
        @a_2
        @c_2(a = "inviteUrl")
        public String inviteUrl;
        //挖宝介绍页
        @a_2
        @c_2(a = "strategyUrl")
        public String strategyUrl;
        //星空的故事
        @a_2
        @c_2(a = "miningIntroduction")
        public String miningIntroduction;
    }

    /**
     * Inner class with no no-arg constructor; build it as dao.new TreasureInfo("5", true) or
     * dao.new TreasureInfo(false).
     */
    public class TreasureInfo implements Comparable<TreasureInfo> {

        @a_2
        @c_2(a = "isGot")
        public int isGot;

        @a_2
        @c_2(a = "coinNum")
        public String coinNum;

        @a_2
        @c_2(a = "recdId")
        public String recdId;

        @a_2
        @c_2(a = "batchNum")
        public String batchNum;

        @a_2
        @c_2(a = "userId")
        public String userId;

        @a_2
        @c_2(a = "createDate")
        public String createDate;

        @a_2
        @c_2(a = "createTime")
        public String createTime;

        @a_2
        @c_2(a = "updateTime")
        public String updateTime;

        @a_2
        @c_2(a = "isAuthenNotStyle")
        public boolean isAuthenNotStyle = false;

        /**
         * Unlike the other fields it carries no annotations; the constructors set it.
         */
        public boolean isDefault;

        public TreasureInfo(String coinNum, boolean isDefault) {
            this.coinNum = coinNum;
            this.isDefault = isDefault;
        }

        public TreasureInfo(boolean isDefault) {
            this.isDefault = isDefault;
        }

        /**
         * Orders by coinNum as text, not by value: "10" sorts before "9". A null coinNum, as
         * TreasureInfo(boolean) leaves it, throws NullPointerException.
         */
        @Override
        public int compareTo(@NonNull TreasureInfo treasureInfo) {
            return coinNum.compareTo(treasureInfo.coinNum);
        }
    }
}
