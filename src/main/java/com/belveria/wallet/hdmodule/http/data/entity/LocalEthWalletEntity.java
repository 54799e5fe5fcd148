/*
 * Ethereum wallet record persisted through LitePal, holding the wallet id, name, passphrase, hint,
 * mnemonic or private key, address, creation way and icon id. wrapperEthWallet builds a record
 * from a tokencore Wallet by exporting the secret that matches the creation way.
 * transferStringToList splits the stored space-joined mnemonic back into words.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import com.belveria.wallet.utils.LogUtils;

import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.litepal.crud.LitePalSupport;

/**
 * @ClassName LocalEthWalletEntity
 * @Description 类描述：本地以太坊钱包信息存取
 **/
public class LocalEthWalletEntity extends LitePalSupport implements Serializable {


    //walletId
    private String walletId;

    // 钱包名
    private String name;

    // 密码
    private String passphrase;

    // 密码提示
    private String hint;

    // 通过助记词创建，需要将助记词的列表转化为空格连接的字符串保存
    private String mnemonic;

    // 钱包的地址
    private String address;

    // 通过私钥创建的钱包
    private String prvKey;

    /**
     * 创建类型
     * 0 助记词
     * 1 私钥
     */
    private int createWay = 0;

    //本地储存的图标id
    private Integer iconId;

    /**
     * Leaves walletId and iconId null and createWay at 0, which marks the record as
     * mnemonic-created unless setCreateWay is called.
     */
    public LocalEthWalletEntity(String name, String passphrase, String hint, String mnemonic, String address, String prvKey) {
        this.name = name;
        this.passphrase = passphrase;
        this.hint = hint;
        this.mnemonic = mnemonic;
        this.address = address;
        this.prvKey = prvKey;
    }

    /**
     * Unlike the Bitcoin record, this constructor stores the creation way, and the class has no
     * address type field.
     */
    public LocalEthWalletEntity(String walletId, String name, String passphrase, String hint, String mnemonic, String address, String prvKey, int createWay) {
        this.walletId = walletId;
        this.name = name;
        this.passphrase = passphrase;
        this.hint = hint;
        this.mnemonic = mnemonic;
        this.address = address;
        this.prvKey = prvKey;
        this.createWay = createWay;
    }

    /**
     * Returns null for a null wallet. createWay 0 exports the mnemonic and 1 exports the private
     * key, each with the passphrase. Any other value exports neither, so both stay "" while
     * createWay keeps the given number. A failed private-key export is only printed, and the
     * record is still built.
     */
    public static LocalEthWalletEntity wrapperEthWallet(String name, String passphrase, Wallet wallet, int createWay) {
        if (wallet == null) return null;
        String mnemonic = "";
        String prvKey = "";
        String hint = wallet.getMetadata().getPasswordHint();
        if (createWay == 0) {
            // This export has no try around it, so its exceptions propagate to the caller.
            mnemonic = WalletManager.exportMnemonic(wallet.getId(),
                    passphrase).getMnemonic();
        } else if (createWay == 1) {
            try {
                prvKey = WalletManager.exportPrivateKey(wallet.getId(), passphrase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String address = wallet.getAddress();
        LogUtils.log("LocalEthWalletEntity", "wrapperBtcWallet——>" + "name:" + name + " hint:" + hint + " address:" + address);
        return new LocalEthWalletEntity(wallet.getId(), name, passphrase, hint, mnemonic, address, prvKey, createWay);
    }

    public Integer getIconId() {
        return iconId;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPrvKey() {
        return prvKey;
    }

    public void setPrvKey(String prvKey) {
        this.prvKey = prvKey;
    }

    public int getCreateWay() {
        return createWay;
    }

    public void setCreateWay(int createWay) {
        this.createWay = createWay;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    /**
     * @param mn 通过助记词生成的助记词字符串,需要以空格为分隔符转化为列表
     * @return 助记词列表
     */
    public static ArrayList<String> transferStringToList(@NonNull String mn) {
        // Only text containing a space is split, so one word or null returns null. For "a b c" the
        // result is [a, b, c], and a double space adds an empty entry.
        if (mn != null && mn.contains(" ")) {
            String[] words = mn.split(" ");
            if (words != null && words.length > 0)
                return new ArrayList<>(Arrays.asList(words));
        }
        return null;
    }

}
