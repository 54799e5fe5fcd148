/*
 * Keeps local Ethereum wallet rows (LocalEthWalletEntity) and token contract rows
 * (EthContractEntity) in a LitePal database. For renaming, changing the password and removal it
 * also calls the tokencore WalletManager for the wallet with the same address. Rows are found by
 * their address column. saveWallet asks isWalletExistsByAddress first, then inserts, replaces, or
 * refuses with a toast. Nearly every method catches all exceptions, prints them and returns false,
 * null or an empty list, so callers learn of failure only from those return values.
 */
package com.belveria.wallet.hdmodule.http.data;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.data.entity.EthContractEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;

public class WalletStorage {

    public static final String EMPTY_PREFIX = "";

    /**
     * 保存钱包到数据库
     *
     * @param entity    待保存的钱包数据
     * @param overwrite 是否进行覆盖
     * @return <false表示保存失败, true表示保存成功>
     */
    public static boolean saveWallet(Context context, LocalEthWalletEntity entity, boolean overwrite) {
        // Address and mnemonic must be non-null; the name is not checked here.
        if (entity == null || entity.getAddress() == null || entity.getMnemonic() == null) {
            return false;
        }

        //判断该地址的钱包是否已经存在

        if (!isWalletExistsByAddress(entity.getAddress())) {
            LogUtils.log(EMPTY_PREFIX, "saveWalletToLocal，地址不存在，开始创建");

            //如果不存在
            try {
                // LitePal save() reports failure by returning false, which is passed on as false
                // rather than thrown.
                if (!entity.save()) {
                    return false;
                }
                LogUtils.log(EMPTY_PREFIX, "" + entity.getAddress());
                LogUtils.log(EMPTY_PREFIX, "saveWalletToLocal——>保存成功");
                return true;
            } catch (LitePalSupportException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;

        } else if (overwrite) {
            LogUtils.log(EMPTY_PREFIX, "钱包存在，进行覆盖");
            //如果允许覆盖，则更新数据库入库
            try {
                // The old rows are saved back when the new one can't be saved.
                List<LocalEthWalletEntity> old = LitePal.where("address = ?", entity.getAddress()).find(LocalEthWalletEntity.class);
                // Deletes every row with this address before inserting, so after success exactly
                // one row holds it.
                LitePal.deleteAll(LocalEthWalletEntity.class, " address = ? ", entity.getAddress());
                if (!entity.save()) {
                    LitePal.saveAll(old);
                    return false;
                }
                LogUtils.log(EMPTY_PREFIX, "");
                return true;

            } catch (LitePalSupportException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        } else {
            LogUtils.log(EMPTY_PREFIX, "saveWalletToLocal，钱包存在，不进行覆盖");

            // Only this branch uses context, for the toast, so it must be non-null when overwrite
            // is false and the address exists.
            ToastUtils.showShortToast(context, context.getString(R.string.address_already_existed));

        }

        return false;
    }

    /**
     * 判断指定地址的钱包是否存在
     */
    public static boolean isWalletExistsByAddress(String eth_address) {

        if (TextUtils.isEmpty(eth_address)) {
            return false;
        }

        LogUtils.log(EMPTY_PREFIX, "judgeWalletExistedByAddress——>" + eth_address);
        try {
            // Any number of matching rows counts as existing; a query failure returns false, which
            // saveWallet treats as absent and goes on to insert.
            List<LocalEthWalletEntity> entities = LitePal.where("address = ?", eth_address).find(LocalEthWalletEntity.class);
            if (entities != null && entities.size() > 0) {
                return true;
            }
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 重命名钱包
     */
    public static void renameWallet(String newName, String eth_address) {
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(eth_address)) {
            return;
        }

        try {
            // If the lookup throws or returns null, the catch skips the database update as well,
            // so the row keeps its old name.
            Wallet wallet = WalletManager.findWalletByAddress("ETHEREUM", eth_address);
            wallet.getMetadata().setName(newName);

            logWalletInfo(wallet, 0);

            ContentValues contentValues = new ContentValues();
            contentValues.put("name", newName);
            LitePal.updateAll(LocalEthWalletEntity.class, contentValues, "address = ? ", eth_address);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 设置指定钱包的支付密码
     */
    public static boolean changeWalletPassword(String oldPassword, String newPassword, String eth_address) {
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(eth_address)) {
            return false;
        }

        try {
            Wallet wallet = WalletManager.findWalletByAddress("ETHEREUM", eth_address);
            // When no keystore wallet is found, the keystore step is skipped but every database
            // passphrase for the address is still overwritten and true returned; if changePassword
            // throws, the database is left unchanged and false returned.
            if (wallet != null && wallet.getId() != null) {
                WalletManager.changePassword(wallet.getId(), oldPassword, newPassword);
            }

            logWalletInfo(wallet, 0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("passphrase", newPassword);
            LitePal.updateAll(LocalEthWalletEntity.class, contentValues, "address = ? ", eth_address);

            return true;

        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Logs keystore metadata fields on one line; index is only printed. Any exception, such as one
     * from a null backup value, is caught so logging never breaks the caller.
     */
    private static void logWalletInfo(Wallet wallet, int index) {
        LogUtils.log(EMPTY_PREFIX, "showWalletInfo");

        try {
            if (wallet == null) {
                LogUtils.log(EMPTY_PREFIX, "showWalletInfo——>wallet为空");
                return;
            }
            Metadata meta = wallet.getMetadata();
            if (meta != null) {
                LogUtils.log(EMPTY_PREFIX, "wallet " + index + "" + wallet.getId()
                + " " + wallet.getAddress() + " " + meta.getName() + " " + meta.getPasswordHint()
                + " " + meta.getChainType() + " " + meta.getSegWit() + " " + meta.getSource()
                + " "+ meta.getBackup().toString()+" ");
            } else {
                LogUtils.log(EMPTY_PREFIX, "wallet " + index + " ——>meta数据为空");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 到数据库中查询指定名称的钱包是否存在
     */
    public static boolean isWalletNameExists(String walletName) {
        if (TextUtils.isEmpty(walletName)) {
            return false;
        }

        try {
            // Exact match on the name column across all stored ETH wallets; an empty name or a
            // failed query reports false.
            List<LocalEthWalletEntity> entities = LitePal.where("name = ?", walletName).find(LocalEthWalletEntity.class);

            if (entities != null && entities.size() > 0) {
                return true;
            }

        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 从数据库及钱包存储中删除一个钱包
     */
    public static boolean removeWallet(String keystoreId, String password, String eth_address) {

        if (TextUtils.isEmpty(eth_address) || TextUtils.isEmpty(keystoreId) || TextUtils.isEmpty(password)) {
            return false;
        }

        LogUtils.log(EMPTY_PREFIX, keystoreId + "  " + eth_address);

        try {
            // Keystore removal runs first; if it throws, the database rows stay. The two stores
            // differ afterwards only if the database delete itself fails.
            WalletManager.removeWallet(keystoreId, password);
            LitePal.deleteAll(LocalEthWalletEntity.class, " address = ? ", eth_address);
            return true;
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取所有eth钱包名称
     */
    public static List<String> getAllWalletNames() {

        // Always returns a list, empty on failure; rows with empty names are left out and
        // duplicate names are kept.
        List<String> names = new ArrayList<>();

        try {
            List<LocalEthWalletEntity> walletEntities = LitePal.findAll(LocalEthWalletEntity.class);

            if (walletEntities != null && walletEntities.size() > 0) {
                for (int i = 0; i < walletEntities.size(); i++) {
                    if (walletEntities.get(i) != null && !TextUtils.isEmpty(walletEntities.get(i).getName())) {
                        names.add(walletEntities.get(i).getName());
                    }
                }

            }
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.log(EMPTY_PREFIX, "returnAllEthWalletNames——>" + new Gson().toJson(names));

        return names;
    }

    /**
     * 根据地址返回钱包
     */
    public static LocalEthWalletEntity getWalletByAddress(String eth_address) {

        if (TextUtils.isEmpty(eth_address)) {
            return null;
        }

        String queryAddress = eth_address;
        if (eth_address.startsWith(EMPTY_PREFIX)) {
            queryAddress = eth_address.substring(2, eth_address.length());
        }

        LogUtils.log(EMPTY_PREFIX, "returnWalletByAddress——>" + eth_address);

        try {

            // When several rows share the address, only the first is returned.
            List<LocalEthWalletEntity> walletEntities = LitePal.where("address = ?", queryAddress).find(LocalEthWalletEntity.class);

            if (walletEntities != null && walletEntities.size() > 0) {
                LogUtils.log(EMPTY_PREFIX, "" + walletEntities.get(0).getAddress());

                return walletEntities.get(0);
            }
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 获取指定钱包地址上添加的合约
     */
    public static List<EthContractEntity> getContractsByWalletAddress(String walletaddres) {

        if (TextUtils.isEmpty(walletaddres)) {
            return null;
        }

        if (!walletaddres.startsWith(EMPTY_PREFIX)) {
            walletaddres = EMPTY_PREFIX + walletaddres;
        }

        LogUtils.log(EMPTY_PREFIX, "returnEthContractEntiesByWalletAddress——>" + walletaddres);

        // Returns null for an empty address or when the query throws, otherwise a possibly empty
        // list, so callers must handle both.
        List<EthContractEntity> contractEntities = null;
        try {
            contractEntities = LitePal.where("walletAddress = ?", walletaddres).find(EthContractEntity.class);

            LogUtils.log(EMPTY_PREFIX, new Gson().toJson(contractEntities));

        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contractEntities;
    }

    /**
     * 从合约类中取出合约地址（用来查询）
     */
    public static List<String> getContractAddresses(List<EthContractEntity> contractEntities) {
        // Null or empty input gives null; otherwise null entries and empty contract addresses are
        // skipped.
        if (contractEntities == null || contractEntities.size() == 0) {
            return null;
        }

        List<String> addresses = new ArrayList<>();

        if (contractEntities != null) {
            int size = contractEntities.size();
            for (int i = 0; i < size; i++) {
                if (contractEntities.get(i) != null) {
                    if (!TextUtils.isEmpty(contractEntities.get(i).contractadres)) {
                        addresses.add(contractEntities.get(i).contractadres);
                    }
                }
            }
        }

        return addresses;
    }

    /**
     * 更新合约数据（钱包地址为空时删除该合约）
     */
    public static boolean updateContract(EthContractEntity ethContract) {
        if (ethContract == null || ethContract.contractadres == null) {
            return false;
        }

        LogUtils.log(EMPTY_PREFIX, "updateEthContractEntity——>" + new Gson().toJson(ethContract));

        try {
            // An empty walletAddress deletes every row with this contract address across all
            // wallets instead of saving. Otherwise save() stores this entity, and since its
            // boolean result is ignored, true is returned either way.
            if (TextUtils.isEmpty(ethContract.walletAddress)) {
                LitePal.deleteAll(EthContractEntity.class, " contractadres = ? ", ethContract.contractadres);
            } else {
                ethContract.save();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
