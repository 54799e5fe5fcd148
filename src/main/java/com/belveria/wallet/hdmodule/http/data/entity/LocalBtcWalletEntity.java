/*
 * Bitcoin wallet record persisted through LitePal, holding the wallet id, name, passphrase, hint,
 * mnemonic or private key, address, address type, creation way and icon id. wrapperBtcWallet
 * builds a record from a tokencore Wallet by exporting either its mnemonic or its private key with
 * the passphrase. transferStringToList turns the stored space-joined mnemonic back into a word
 * list.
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
 * @ClassName LocalBtcWalletEntity
 * @Description 类描述：离线存储的钱包信息
 **/
public class LocalBtcWalletEntity extends LitePalSupport implements Serializable {

    /**
     * Id of the tokencore wallet. Only the eight-argument constructor sets it, so records made
     * with the six-argument constructor keep it null until setWalletId is called.
     */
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

    // 通过私钥创建时导出的私钥
    private String prvKey;

    /**
     * 地址类型
     * 0 隔离见证地址(P2WPKH)
     * 1 其他
     */
    private int type = 0;

    /**
     * 创建类型
     * 0 助记词
     * 1 私钥
     */
    private int createWay = 0;

    //本地储存的图标id
    private Integer iconId;

    /**
     * Leaves walletId and iconId null and type and createWay at 0, so the record reads as a
     * P2WPKH, mnemonic-created wallet unless the setters change it.
     */
    public LocalBtcWalletEntity(String name, String passphrase, String hint, String mnemonic, String address, String prvKey) {
        this.name = name;
        this.passphrase = passphrase;
        this.hint = hint;
        this.mnemonic = mnemonic;
        this.address = address;
        this.prvKey = prvKey;
    }

    /**
     * Stores the address type from its argument but does not touch createWay, which stays 0 here.
     */
    public LocalBtcWalletEntity(String walletId, String name, String passphrase, String hint, String mnemonic, String address, String prvKey, int type) {
        this.walletId = walletId;
        this.name = name;
        this.passphrase = passphrase;
        this.hint = hint;
        this.mnemonic = mnemonic;
        this.address = address;
        this.prvKey = prvKey;
        this.type = type;
    }

    /**
     * Returns null for a null wallet. With isPrivateKey false it exports the mnemonic and leaves
     * prvKey as "". With isPrivateKey true it exports the private key and leaves mnemonic as "". A
     * failed key export is only printed, so the record is still built with prvKey "". createWay is
     * not set in either branch.
     */
    public static LocalBtcWalletEntity wrapperBtcWallet(String name, String passphrase, Wallet wallet, boolean isPrivateKey) {
        if (wallet == null) return null;
        String mnemonic = "";
        String prvKey = "";
        String hint = wallet.getMetadata().getPasswordHint();
        if (!isPrivateKey) {
            // This export sits outside any try, so its exceptions reach the caller.
            mnemonic = WalletManager.exportMnemonic(wallet.getId(),
                    passphrase).getMnemonic();
        } else {
            try {
                prvKey = WalletManager.exportPrivateKey(wallet.getId(), passphrase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String address = wallet.getAddress();

        // Exactly "P2WPKH" gives type 0, and any other value gives 1. Calling equals on the
        // literal also lets a null segwit setting give 1 without a null dereference.
        int type = "P2WPKH".equals(wallet.getMetadata().getSegWit()) ? 0 : 1;
        LogUtils.log("localBtcWalletEntity", "wrapperBtcWallet——>" + "name:" + name + " hint:" + hint + " address:" + address + " type:" + type);
        return new LocalBtcWalletEntity(wallet.getId(), name, passphrase, hint, mnemonic, address, prvKey, type);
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
        // Only a string that contains a space is split, so a single word or a null returns null
        // rather than a one-element list. For "a b c" the result is [a, b, c], and a double space
        // yields an empty entry between words.
        if (mn != null && mn.contains(" ")) {
            String[] words = mn.split(" ");
            if (words != null && words.length > 0)
                return new ArrayList<>(Arrays.asList(words));
        }
        return null;
    }
}
