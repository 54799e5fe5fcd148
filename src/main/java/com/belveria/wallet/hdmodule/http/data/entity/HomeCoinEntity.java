package com.belveria.wallet.hdmodule.http.data.entity;

import java.io.Serializable;

/**
 * One row of the HD wallet home list: a coin of the shown wallet with its balance and price.
 * walletType is "BTC" for a BTC wallet's row; token rows carry their icon and contract address.
 */
public class HomeCoinEntity implements Serializable {

    private String coinName;

    private String amount;

    private String walletType;

    private String address;

    private String iconUrl;

    private String contractAddress;

    private BalanceRateEntity erc20BalanceRateEntity;

    public HomeCoinEntity(String coinName, String amount, String walletType, String address, BalanceRateEntity balanceRateEntity) {
        this(coinName, amount, walletType, address, null, null, balanceRateEntity);
    }

    public HomeCoinEntity(String coinName, String amount, String walletType, String address, String iconUrl,
                          String contractAddress, BalanceRateEntity balanceRateEntity) {
        this.coinName = coinName;
        this.amount = amount;
        this.walletType = walletType;
        this.address = address;
        this.iconUrl = iconUrl;
        this.contractAddress = contractAddress;
        this.erc20BalanceRateEntity = balanceRateEntity;
    }

    public String getCoinName() {
        return coinName;
    }

    public String getAmount() {
        return amount;
    }

    public String getWalletType() {
        return walletType;
    }

    public String getAddress() {
        return address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getContractAddress() {
        return contractAddress;
    }

    public BalanceRateEntity getErc20BalanceRateEntity() {
        return erc20BalanceRateEntity;
    }
}
