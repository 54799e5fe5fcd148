package com.belveria.wallet.dao.local;

import java.io.Serializable;

/**
 * 转账实体
 */
public class TransferAccountDao implements Serializable{

    //币种名称
    public String coinName;
    //转账金额
    public String amount;
    //转账地址
    public String toToken;
    //资金密码【需MD5加密】
    public String fundPwdMd5;
    //手续费
    public String charge = "0";
    //最小转出额度
    public String leastTransferOutAmount;
    //是否是自己钱包里的地址
    public boolean isCoinAddrInWallet;
}
