package com.belveria.wallet.hdmodule.http.data.entity;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * A receive address derived from a BTC wallet, stored under the wallet's main address. isUsed
 * turns true once the address is seen with transactions.
 */
public class BtcChildAddressEntity extends LitePalSupport implements Serializable {

    private String mainAddress;

    private String address;

    private boolean isUsed;

    public BtcChildAddressEntity(String mainAddress, boolean isUsed, String address) {
        this.mainAddress = mainAddress;
        this.isUsed = isUsed;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }
}
