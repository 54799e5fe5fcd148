/*
 * Token contract record that Gson fills from JSON and LitePal can persist. It links a contract
 * address, coin name, full name and icon URL to a wallet address. walletAddress has no Gson
 * annotations, and the factory method below sets it from its argument.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * @ClassName EthContractEntity
 * @Description 类描述：以太坊合约
 **/
public class EthContractEntity extends LitePalSupport implements Serializable {

    /**
     * 钱包地址
     */
    public String walletAddress;

    /**
     * 合约地址
     */
    @Expose()
    @SerializedName(value = "contractadres")
    public String contractadres;

    /**
     * 资产名称
     */
    @Expose()
    @SerializedName(value = "coinName")
    public String coinName;

    /**
     * 全名
     */
    @Expose()
    @SerializedName(value = "fullName")
    public String fullName;

    /**
     * logo
     */
    @Expose()
    @SerializedName(value = "iconUrl")
    public String iconUrl;


    /**
     * Builds a new, unsaved record for one fixed token: the contract address, coin name and full
     * name are literals, and only walletAddress comes from the caller.
     */
    public static EthContractEntity returnSACContractEntity(String walletAddress) {
        EthContractEntity ethContractEntity = new EthContractEntity();
        ethContractEntity.walletAddress = walletAddress;
        ethContractEntity.contractadres = "0xa0457edcf4cf27eca91b8a4d02ed9816689115fa";
        ethContractEntity.coinName = "SAC";
        ethContractEntity.fullName = "SmartApplicationChain";
        ethContractEntity.iconUrl = "";
        return ethContractEntity;
    }
}
