/*
 * Creates and imports bitcoinj/tokencore wallets for the app, and turns wallet errors into toasts.
 * Three static fields hold the current network. Every Metadata is built from networkName at call
 * time, so setNetworkParams must run before a create or import for the wallet to land on the
 * intended network. Each create method logs, builds Metadata with a source tag (WIF, MNEMONIC,
 * PRIVATE, KEYSTORE) and hands it to WalletManager or Identity; on failure all but createWallet
 * pass the exception to showWalletError and return null. saveBtcChildAddresses caches derived
 * receive addresses in shared preferences under a key built from the wallet address.
 */
package com.belveria.wallet.hdmodule.wallet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.ToastUtils;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.consenlabs.tokencore.wallet.Identity;
import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.consenlabs.tokencore.wallet.model.BIP44Util;
import org.consenlabs.tokencore.wallet.model.Metadata;

import java.io.File;

/**
 * 钱包管理工具类 <p>
 */
public class HDWalletUtil {


    /**
     * Chosen once at class load from ProtoBase.switchEnvironment(); later changes go through
     * setNetworkParams, which also keeps netFlag and networkName in step. getAddress reads this
     * field on each call.
     */
    public static NetworkParameters networkParams = ProtoBase.switchEnvironment() ? MainNetParams.get() : TestNet3Params.get();

    /**
     * 0-表示主网地址  1-表示测试网地址
     */
    public static String netFlag = ProtoBase.switchEnvironment() ? "0" : "1";
    /**
     * 钱包网络类型名称
     */
    public static String networkName = ProtoBase.switchEnvironment() ? "MAINNET" : "TESTNET";

    private static final String TAG = "HDWalletUtil";


    /**
     * networkParams is replaced here, and netFlag and networkName are updated to match it.
     */
    public static void setNetworkParams(NetworkParameters networkParams) {
        HDWalletUtil.networkParams = networkParams;
        // Only MainNetParams counts as main net; TestNet3Params or any other params give "1" and
        // "TESTNET".
        boolean isMainNet = networkParams instanceof MainNetParams;
        netFlag = isMainNet ? "0" : "1";
        networkName = isMainNet ? "MAINNET" : "TESTNET";
    }


    /**
     * 创建钱包
     *
     * @param name       名称
     * @param password   密码
     * @param passHint   密码提示
     * @param walletType 钱包类型名称
     * @param seedStr    助记词
     * @return 当前创建的钱包实例
     */
    public static Wallet createWallet(String name, String password, String passHint, @NonNull String walletType, String seedStr) {
        // Only name and hint are logged; password and seedStr stay out of the log.
        LogUtils.log(TAG, "createWallet——>" + "name:" + name + " passHint:" + passHint);
        Wallet wallet = null;
        try {
            Identity identity = Identity.createIdentity(name, password, passHint, networkName, seedStr);
            // The identity's wallet list is read by position: index 1 is taken as the Bitcoin
            // wallet and index 0 as the Ethereum wallet.
            if (walletType.equals("btc_wallet")) {
                wallet = identity.getWallets().get(1);
            } else if (walletType.equals("eth_wallet")) {
                wallet = identity.getWallets().get(0);
            }
            // With any walletType other than the two above, wallet is still null here, so this
            // call throws, the catch prints it and null is returned.
            LogUtils.log(TAG, "createWallet——>" + "walletName:" + wallet.getMetadata().getName() + " " + Identity.getCurrentIdentity().getMetadata().getName());
            // Exports the mnemonic as a password check; if it throws, the catch still returns the
            // wallet already assigned above.
            verifyWalletSecret(wallet, password,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wallet;
    }

    /**
     * Calls the tokencore export only to see whether it succeeds; the exported value is dropped.
     * Exceptions from the export are not caught here, so each caller's own try/catch, or lack of
     * one, decides what a failed check means.
     */
    public static void verifyWalletSecret(Wallet wallet, String password, boolean isPrivateKey) {
        // A null wallet or empty password skips the check, so an import that already failed and
        // returned null passes through without a second error.
        if (wallet == null || TextUtils.isEmpty(password)) return;
        // 仅校验能否导出，导出的内容不写入日志
        if (!isPrivateKey) {
            WalletManager.exportMnemonic(wallet.getId(), password);
        } else {
            WalletManager.exportPrivateKey(wallet.getId(), password);
        }
        LogUtils.log(TAG, "wallet——>" + wallet.getId());
    }


    /**
     * WIF格式私钥创建比特币钱包
     *
     * @param context      上下文句柄
     * @param priKey       导入私钥字符串
     * @param name         钱包名称
     * @param password     密码
     * @param passwordHint 密码提示
     * @param isSegwit     是否隔离见证地址
     * @return 当前钱包实例Wallet
     */
    public static Wallet createBtcWalletFromWif(Context context, String priKey, String name, String password, String passwordHint, boolean isSegwit) {
        Wallet wallet = null;
        // P2WPKH selects a native segwit address and NORMAL a legacy one; the string goes into
        // Metadata as the address type.
        String addressType = isSegwit ? "P2WPKH" : "NORMAL";
        try {
            LogUtils.log(TAG, "createWalletFromPrvKey——>" + name + " " + passwordHint + " " + isSegwit);
            Metadata metadata = new Metadata("BITCOIN", networkName, name, passwordHint, addressType);
            metadata.setSource("WIF");
            wallet = WalletManager.importWalletFromPrivateKey(metadata, priKey, password, true);
        } catch (Exception e) {
            e.printStackTrace();
            showWalletError(context, e);
        }
        // Runs outside the try, so an export failure here reaches the caller instead of
        // showWalletError; the true flag makes it export the private key rather than a mnemonic.
        verifyWalletSecret(wallet, password,true);
        return wallet;
    }

    /**
     * 使用助记词创建比特币钱包
     *
     * @param context      上下文句柄
     * @param SeedStr      助记词
     * @param name         钱包名称
     * @param password     密码
     * @param passwordHint 密码提示
     * @param isSegwit     是否隔离见证地址
     * @return 当前钱包实例Wallet
     */
    public static Wallet createBtcWalletFromMnemonic(Context context, String SeedStr, String name, String password, String passwordHint, boolean isSegwit) {
        try {
            LogUtils.log(TAG, "createWalletFromSeedStr——>" + name + " " + passwordHint + " " + isSegwit);
            // Flag 0 is passed for segwit and 1 for legacy, so only an existing wallet of the same
            // address type blocks the import; a match shows a tip and returns null.
            if (!BtcWalletDbHelper.isBtcMnemonicExisted(SeedStr, isSegwit ? 0 : 1)) {  //根据是否为隔离见证地址相匹配的助记词标识 判断数据库内是否已存在该助记词对应的钱包了
                String addressType = isSegwit ? "P2WPKH" : "NORMAL";
                boolean isMainNet = networkName.equals("MAINNET");
                Metadata metadata = new Metadata("BITCOIN", networkName, name, passwordHint, addressType);
                metadata.setSource("MNEMONIC");
                // The derivation path depends on both address type and network, since isMainNet is
                // passed in; the same call is made again for the import below.
                LogUtils.log(TAG, "生成的路径path——>" + BIP44Util.getBTCMnemonicPath(addressType, isMainNet));
                return WalletManager.importWalletFromMnemonic(metadata, SeedStr, BIP44Util.getBTCMnemonicPath(addressType, isMainNet), password, true);
            } else {
                LogUtils.log(TAG, "该助记词对应的钱包已存在");
                ToastUtils.showTip(context, context.getString(R.string.address_already_existed));
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "报错内容——>" + e.getMessage());
            showWalletError(context, e);
        }
        return null;
    }

    /**
     * 使用助记词创建以太坊钱包
     *
     * @param context      上下文句柄
     * @param SeedStr      助记词
     * @param name         钱包名称
     * @param password     密码
     * @param passwordHint 密码提示
     * @return 当前钱包实例Wallet
     */
    public static Wallet createEthWalletFromMnemonic(Context context, String SeedStr, String name, String password, String passwordHint) {
        try {
            LogUtils.log(TAG, "createWalletFromSeedStr——>" + name + " " + passwordHint);
            Metadata metadata = new Metadata("ETHEREUM", networkName, name, passwordHint);
            metadata.setSource("MNEMONIC");
            // Fixed BIP44 path for Ethereum (coin type 60): first account, external chain, first
            // address. Only this one address is derived from the mnemonic, whatever networkName
            // is.
            return WalletManager.importWalletFromMnemonic(metadata, SeedStr, "m/44'/60'/0'/0/0", password, true);
        } catch (Exception e) {
            e.printStackTrace();
            showWalletError(context, e);
        }
        return null;
    }

    /**
     * 使用以太坊私钥创建钱包
     *
     * @param context      上下文句柄
     * @param priKey       导入私钥字符串
     * @param name         钱包名称
     * @param password     密码
     * @param passwordHint 密码提示
     * @return 当前钱包实例Wallet
     */
    public static Wallet createEthWalletFromPrivateKey(Context context, String priKey, String name, String password, String passwordHint) {
        try {
            LogUtils.log(TAG, "createEthWalletFromPrivateKeyStr——>" + name + " " + passwordHint);
            Metadata metadata = new Metadata("ETHEREUM", networkName, name, passwordHint);
            metadata.setSource("PRIVATE");
            return WalletManager.importWalletFromPrivateKey(metadata, priKey, password, true);
        } catch (Exception e) {
            e.printStackTrace();
            showWalletError(context, e);
        }
        return null;
    }

    /**
     * A keystore storage over the given directory. WalletManager.storage is static, so it is given
     * this instead of a screen, which it would otherwise keep from being released.
     */
    public static KeystoreStorage keystoreAt(final File keystoreDir) {
        // The anonymous storage captures only the File, so WalletManager holding it statically
        // keeps no Context alive.
        return new KeystoreStorage() {
            @Override
            public File getKeystoreDir() {
                return keystoreDir;
            }
        };
    }

    /**
     * 创建钱包过程中通用错误信息判断和提示信息描述
     *
     * @param context 上下文句柄
     * @param e       异常信息
     */
    public static void showWalletError(Context context, Exception e) {
        // A null message shows no toast at all.
        if (e.getMessage() != null) {
            // Matches exact message strings from the libraries; for example "mac_unmatch" is shown
            // with the hd_err_pass string. A message matching no case falls to default and is
            // shown as is.
            switch (e.getMessage()) {
                case "mnemonic_length_invalid":
                    ToastUtils.showToast(context, context.getString(R.string.hd_mnemonic_length_err));
                    break;
                case "mnemonic_word_invalid":
                    ToastUtils.showToast(context, context.getString(R.string.hd_invalid_mnemonic));
                    break;
                case "wif_invalid":
                    ToastUtils.showToast(context, context.getString(R.string.hd_prv_format_err));
                    break;
                case "keystore_invalid":
                    // This case prefixes the literal "keystore" to the shared hd_err string
                    // instead of using a resource of its own.
                    ToastUtils.showToast(context, "keystore" + context.getString(R.string.hd_err));
                    break;
                case "mac_unmatch":
                    ToastUtils.showToast(context, context.getString(R.string.hd_err_pass));
                    break;
                case "Checksum does not validate":  //地址校验失败
                    ToastUtils.showToast(context, context.getString(R.string.hd_receive_address_format_err));
                    break;
                default:
                    ToastUtils.showToast(context, "" + e.getMessage());
                    break;
            }
        }
    }

    /**
     * 使用keyStore创建以太坊钱包
     *
     * @param context      上下文句柄
     * @param keyStoreStr  导入keystore内容(以JSON格式数据形式显示)
     * @param name         创建新钱包的钱包名称
     * @param password     密码
     * @param passwordHint 密码提示
     */
    public static Wallet createEthWalletFromKeystore(Context context, String keyStoreStr, String name, String password, String passwordHint) {
        try {
            LogUtils.log(TAG, "createEthWalletFromKeystoreStr——>" + name + " " + passwordHint);
            Metadata metadata = new Metadata("ETHEREUM", networkName, name, passwordHint);
            metadata.setSource("KEYSTORE");
            return WalletManager.importWalletFromKeystore(metadata, keyStoreStr, password, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception's message is mapped by showWalletError, e.g. keystore_invalid gives
            // the keystore error toast.
            showWalletError(context, e);
        }
        return null;
    }

    /**
     * 根据当前网络参数获取ECKey对应的Base58地址
     */
    public static String getAddress(ECKey key) {
        // The address follows the network at call time: the same key yields a mainnet or testnet
        // Base58 address depending on networkParams at that moment.
        return key.toAddress(networkParams).toBase58().toString();
    }

    //将观察地址能够对应的所有子地址缓存到SP内
    public static boolean saveBtcChildAddresses(Context context, Wallet wallet) {
        // False is returned for missing inputs, and also if deriving or saving throws.
        if (context == null || wallet == null || TextUtils.isEmpty(wallet.getAddress())) {
            return false;
        }
        LogUtils.log(TAG, "saveAllBtcChildListToSp");
        try {
            // The list starts with the wallet's own address, then receive addresses for indexes 0
            // through 99 joined by "|", e.g. "addr|r0|r1|...|r99". An empty derived address is
            // skipped, so the list can hold fewer than 101 entries.
            StringBuilder newAddressList = new StringBuilder(wallet.getAddress());
            for (int i = 0; i < 100; i++) {
                String addr = wallet.newReceiveAddress(i);
                if (!TextUtils.isEmpty(addr)) {
                    newAddressList.append("|");
                    newAddressList.append(addr);
                }
            }
            LogUtils.log(TAG, "组合成的地址列表参数——>" + newAddressList.toString());
            // The key embeds the wallet address, so each wallet gets its own entry and a later
            // call for the same wallet overwrites it.
            SpUtil.saveString(context, "prefix_btc_child_list_" + wallet.getAddress(), newAddressList.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
