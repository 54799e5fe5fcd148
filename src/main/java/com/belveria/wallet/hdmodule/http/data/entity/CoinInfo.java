package com.belveria.wallet.hdmodule.http.data.entity;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of queryDefaultCoinInfo.do and queryCoinInfo.do: the ERC-20 tokens in the "result"
 * payload's "contracts" list.
 */
public class CoinInfo extends BaseErr implements Serializable {

    @Expose()
    @SerializedName(value = "result")
    public CoinInfoData data;

    public static class CoinInfoData implements Serializable {

        @Expose()
        @SerializedName(value = "contracts")
        public List<EthContractEntity> contracts;
    }
}
