/*
 * Holds one transfer row of the brushing account (direction, its label, time, coin and amount) and
 * defines the two direction codes.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlushOrderTransferRecordEntity {
    /**
     * type is a JSON string, so compare it with TYPE_IN.equals(type), which also handles a null
     * type; a value other than "1" or "2" matches neither constant.
     */
    public final static String TYPE_IN = "1";
    public final static String TYPE_OUT = "2";
    /**
     * string type = 1;        //收支类型，1：转入，2：转出
     * string typeName = 2;       //收支类型名称（文字）
     * string createTime = 3;      // 时间
     * string coinName = 4;    // 币种
     * string amount = 5;      // 金额
     */
    @Expose
    @SerializedName("type")
    public String type;


    @Expose
    @SerializedName("typeName")
    public String typeName;


    @Expose
    @SerializedName("createTime")
    public String createTime;


    @Expose
    @SerializedName("coinName")
    public String coinName;


    @Expose
    @SerializedName("amount")
    public String amount;


}
