/*
 * Parses the treasure listing. result holds the TreasureInfo entries, a MiningTipsInfo with a
 * create flag and scroll-bar and tips texts with their links, a reward string, a ConfigLinkUrl set
 * of links, and the isShow flag. TreasureInfo entries can also be built on the client through two
 * constructors, and they carry an isDefault marker that has no @Expose, so a Gson set to require
 * @Expose neither reads nor writes it. Entries sort by comparing their coinNum strings.
 */
package com.belveria.wallet.dao;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TreasureListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public TreasureListResult result = new TreasureListResult();

    public class TreasureListResult {

        @Expose
        @SerializedName("list")
        public List<TreasureInfo> list;

        /**
         * miningTips starts as an empty MiningTipsInfo, so when the key is absent its strings are
         * null and treasureCreateEnbale is false. list has no default and stays null in that case.
         */
        @Expose
        @SerializedName("miningTips")
        public MiningTipsInfo miningTips = new MiningTipsInfo();

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("reward")
        public String reward;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        /**
         * mapUrl has no default and is null when the key is missing, so check it before reading
         * any of its links.
         */
        @Expose
        @SerializedName("mapUrl")
        public ConfigLinkUrl mapUrl;

        //视屏遮罩是否显示
        @Expose
        @SerializedName("isShow")
        public boolean isShow;
    }

    public class MiningTipsInfo {

        @Expose
        @SerializedName("treasureCreateEnbale")
        public boolean treasureCreateEnbale;

        @Expose
        @SerializedName("scrollBarUrl")
        public String scrollBarUrl;

        @Expose
        @SerializedName("scrollBarContent")
        public String scrollBarContent;

        @Expose
        @SerializedName("tipsUrl")
        public String tipsUrl;

        @Expose
        @SerializedName("tipsContent")
        public String tipsContent;
    }

    //提升算力、今日收益、今日指数等处的跳转链接
    public class ConfigLinkUrl{

        @Expose
        @SerializedName("increasePowerUrl")
        public String increasePowerUrl;

        @Expose
        @SerializedName("todayBenifitUrl")
        public String todayBenifitUrl;

        @Expose
        @SerializedName("todayIndexUrl")
        public String todayIndexUrl;

        //邀好友加速挖宝
        @Expose
        @SerializedName("inviteUrl")
        public String inviteUrl;
        //挖宝介绍页
        @Expose
        @SerializedName("strategyUrl")
        public String strategyUrl;
        //星空的故事
        @Expose
        @SerializedName("miningIntroduction")
        public String miningIntroduction;
    }

    /**
     * One treasure entry. Entries made with the constructors keep isGot at 0 and every string
     * except the given coinNum null.
     */
    public class TreasureInfo implements Comparable<TreasureInfo> {

        @Expose
        @SerializedName("isGot")
        public int isGot;

        @Expose
        @SerializedName("coinNum")
        public String coinNum;

        @Expose
        @SerializedName("recdId")
        public String recdId;

        @Expose
        @SerializedName("batchNum")
        public String batchNum;

        @Expose
        @SerializedName("userId")
        public String userId;

        @Expose
        @SerializedName("createDate")
        public String createDate;

        @Expose
        @SerializedName("createTime")
        public String createTime;

        @Expose
        @SerializedName("updateTime")
        public String updateTime;

        /**
         * The explicit false matches the boolean default; Gson overwrites it only when the key is
         * present.
         */
        @Expose
        @SerializedName("isAuthenNotStyle")
        public boolean isAuthenNotStyle = false;

        public boolean isDefault;

        /**
         * Builds a client-side entry with an amount and the marker. Both constructors need an
         * enclosing TreasureListDao, as in dao.new TreasureInfo("5", true).
         */
        public TreasureInfo(String coinNum, boolean isDefault) {
            this.coinNum = coinNum;
            this.isDefault = isDefault;
        }

        /**
         * Leaves coinNum null, so an entry built this way must not take part in compareTo on
         * either side.
         */
        public TreasureInfo(boolean isDefault) {
            this.isDefault = isDefault;
        }

        @Override
        public int compareTo(@NonNull TreasureInfo treasureInfo) {
            return coinNum.compareTo(treasureInfo.coinNum);
        }
    }
}
