/*
 * Keeps the LitePal tables of local BTC wallets, ETH wallets and BTC child addresses in step with
 * the tokencore keystore, and answers lookups on them. Every method is static and catches its own
 * exceptions, turning failures into false, null, an empty string or an empty list, so callers
 * can't tell a failed query from a missing row. Methods that touch both stores change the keystore
 * side first and the local row second, so a keystore failure leaves the table as it was. Reading
 * all BTC or ETH wallets also starts a thread that only logs the current identity's wallets.
 */
package com.belveria.wallet.hdmodule.http.data;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.http.data.entity.BtcChildAddressEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.widget.AddressTypePopup;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.consenlabs.tokencore.wallet.Identity;
import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;
import org.consenlabs.tokencore.wallet.keystore.HDMnemonicKeystore;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.litepal.LitePal;
import org.litepal.exceptions.LitePalSupportException;

public class BtcWalletDbHelper {

    /**
     * Log tag shared by every message in this class, including the background identity dump.
     */
    private static final String TAG = "HDBtcDBHelper";

    /**
     * 保存钱包到本地，如果不存在则创建，存在则跳过
     *
     * @param localBtcWallet
     */
    public static boolean saveWallet(Context context, LocalBtcWalletEntity localBtcWallet, boolean isImport) {
        boolean isSuccess = true;
        // A missing entity, address or mnemonic fails at once with no toast, since the context is
        // only used for the duplicate-address message.
        if (localBtcWallet == null || localBtcWallet.getAddress() == null || localBtcWallet.getMnemonic() == null) {
            isSuccess = false;
        } else {
            // Uniqueness is judged by address alone, so two wallets with the same name or mnemonic
            // but different addresses are both saved.
            if (!BtcWalletDbHelper.isWalletExistedByAddress(localBtcWallet.getAddress())) {
                LogUtils.log(TAG, "saveWalletToLocal，地址不存在，开始创建");
                try {
                    localBtcWallet.save();
                    // 只输出地址，不输出包含助记词的完整对象
                    LogUtils.log(TAG, "" + localBtcWallet.getAddress());
                    LogUtils.log(TAG, "saveWalletToLocal——>保存成功");
                } catch (LitePalSupportException e) {
                    e.printStackTrace();
                    // Both catch branches behave the same: the failure is printed and reported as
                    // false, and nothing has been stored.
                    isSuccess = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
            } else {
                // A duplicate address is reported to the user through a toast as well as by
                // returning false, so the caller should not show its own duplicate message.
                isSuccess = false;
                LogUtils.log(TAG, "saveWalletToLocal，地址存在");
                ToastUtils.showShortToast(context, context.getString(R.string.address_already_existed));
            }
        }
        return isSuccess;
    }

    /**
     * 判断钱包名是否已经存在
     *
     * @param name
     * @return
     */
    public static boolean isWalletExistedByName(String name) {
        boolean isExisted = false;
        // Empty or null names count as not existing, so the caller must validate emptiness
        // separately.
        if (TextUtils.isEmpty(name)) {
            isExisted = false;
        } else {
            try {
                // The name is passed as a query argument and matched exactly, so case or
                // surrounding spaces make a different name.
                List<LocalBtcWalletEntity> localList = LitePal.where("name = ?", name).find(LocalBtcWalletEntity.class);
                if (localList != null && localList.size() > 0) {
                    isExisted = true;
                }
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                // A failed query is also reported as not existing, which lets a name through when
                // the table can't be read.
                isExisted = false;
            } catch (Exception e) {
                e.printStackTrace();
                isExisted = false;
            }
        }
        return isExisted;
    }

    /**
     * 判断地址是否已经存在
     *
     * @param address
     * @return
     */
    public static boolean isWalletExistedByAddress(String address) {
        boolean isExisted = false;
        if (TextUtils.isEmpty(address)) {
            isExisted = false;
        } else {
            LogUtils.log(TAG, "judgeWalletExistedByAddress——>" + address);
            try {
                // Same exact-match query as getWalletByAddress; only the presence of a row matters
                // here.
                List<LocalBtcWalletEntity> localList = LitePal.where("address = ?", address).find(LocalBtcWalletEntity.class);
                if (localList != null && localList.size() > 0) {
                    isExisted = true;
                }
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                isExisted = false;
            } catch (Exception e) {
                e.printStackTrace();
                isExisted = false;
            }
        }
        return isExisted;
    }

    /**
     * 根据地址返回钱包
     *
     * @param address
     * @return
     */
    public static LocalBtcWalletEntity getWalletByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        LogUtils.log(TAG, "returnWalletByAddress——>" + address);
        try {
            // If several rows share the address, the first one LitePal returns is used.
            List<LocalBtcWalletEntity> localList = LitePal.where("address = ?", address).find(LocalBtcWalletEntity.class);
            if (localList != null && localList.size() > 0) {
                return localList.get(0);
            }
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null covers an empty address, no matching row and a failed query alike.
        return null;
    }

    /**
     * 判断是否助记词已经存在
     *
     * @param mnemonic
     * @param type
     * @return
     */
    public static boolean isBtcMnemonicExisted(String mnemonic, int type) {
        boolean isExisted = false;
        // A mnemonic with a leading or trailing space is treated as not existing without querying,
        // since the stored phrases are compared exactly.
        if (TextUtils.isEmpty(mnemonic) || mnemonic.startsWith(" ") || mnemonic.endsWith(" ")) {
            isExisted = false;
        } else {
            try {
                // The int type is turned into a string for the query argument, e.g. type 2 becomes
                // "2", so a mnemonic counts only when it was stored with the same address type.
                List<LocalBtcWalletEntity> localList = LitePal.where("mnemonic = ? and type = ?", mnemonic, "" + type).find(LocalBtcWalletEntity.class);
                if (localList != null && localList.size() > 0) {
                    isExisted = true;
                }
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                isExisted = false;
            } catch (Exception e) {
                e.printStackTrace();
                isExisted = false;
            }
        }
        return isExisted;
    }

    /**
     * 判断是否助记词已经存在
     *
     * @param mnemonic
     * @return
     */
    public static boolean isEthMnemonicExisted(String mnemonic) {
        boolean isExisted = false;
        // Same space rule as the BTC check; unlike that check, no address type takes part in the
        // match.
        if (TextUtils.isEmpty(mnemonic) || mnemonic.startsWith(" ") || mnemonic.endsWith(" ")) {
            isExisted = false;
        } else {
            try {
                List<LocalEthWalletEntity> localList = LitePal.where("mnemonic = ? ", mnemonic).find(LocalEthWalletEntity.class);
                if (localList != null && localList.size() > 0) {
                    isExisted = true;
                }
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                isExisted = false;
            } catch (Exception e) {
                e.printStackTrace();
                isExisted = false;
            }
        }
        return isExisted;
    }

    /**
     * 重新命名钱包的名称
     *
     * @param name
     * @param address
     */
    public static void renameWallet(String name, String address) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
            try {
                // The keystore wallet is looked up by address on the BITCOIN chain; if that lookup
                // gives null, the following call throws, the exception is caught and the local row
                // keeps its old name.
                Wallet wallet = WalletManager.findWalletByAddress("BITCOIN", address);
                wallet.getMetadata().setName(name);
                // Index 0 here is only a label in the log line.
                BtcWalletDbHelper.logWalletInfo(wallet, 0);
                ContentValues values = new ContentValues();
                values.put("name", name);
                // Every local BTC row with this address gets the new name; the update runs only
                // after the keystore metadata step succeeded.
                LitePal.updateAll(LocalBtcWalletEntity.class, values, "address = ? ", address);
            } catch (LitePalSupportException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 修改钱包密码提示
     *
     * @param hint
     * @param address
     */
    public static void updatePasswordHint(String hint, String address) {
        if (!TextUtils.isEmpty(hint) && !TextUtils.isEmpty(address)) {
            try {
                Wallet wallet = WalletManager.findWalletByAddress("BITCOIN", address);
                // Same order as renameWallet: the keystore metadata is changed first, and any
                // exception there skips the local update.
                wallet.getMetadata().setPasswordHint(hint);
                BtcWalletDbHelper.logWalletInfo(wallet, 0);
                ContentValues values = new ContentValues();
                values.put("hint", hint);
                // The new hint goes into the "hint" column of every BTC row with this address.
                LitePal.updateAll(LocalBtcWalletEntity.class, values, "address = ? ", address);
            } catch (LitePalSupportException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除钱包
     *
     * @param address
     */
    public static boolean deleteWallet(String id, String password, String address) {
        // If removeWallet throws, the local row is kept and the method returns false. Missing
        // arguments also return false.
        boolean isSyncSuccess = true;
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(password)) {
            // Logs the id and address only, never the password.
            LogUtils.log(TAG, id + "  " + address);
            try {
                // The keystore entry goes first, then the local row, so a keystore failure leaves
                // the local list with this wallet.
                WalletManager.removeWallet(id, password);
                LitePal.deleteAll(LocalBtcWalletEntity.class, " address = ? ", address);
                isSyncSuccess = true;
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                isSyncSuccess = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSyncSuccess = false;
            }
        } else {
            isSyncSuccess = false;
        }
        return isSyncSuccess;
    }

    /**
     * 通过钱包地址删除钱包
     *
     * @param address
     */
    public static boolean deleteWalletByAddress(String address) {
        boolean isSuccess = true;
        if (TextUtils.isEmpty(address)) {
            // An empty address fails without touching the table.
            isSuccess = false;
        } else {
            LogUtils.log(TAG, "deleteWalletByAddress——>" + address);
            try {
                // Only the local rows are removed; the keystore entry is left in place, unlike
                // deleteWallet.
                LitePal.deleteAll(LocalBtcWalletEntity.class, "address = ? ", address);
                isSuccess = true;
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                isSuccess = false;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * 返回所有钱包的名称
     *
     * @return
     */
    public static List<String> getAllBtcWalletNames() {
        // Starts empty so that a failed query still returns a list, never null.
        List<String> names = new ArrayList<>();
        try {
            List<LocalBtcWalletEntity> localList = LitePal.findAll(LocalBtcWalletEntity.class);
            if (localList != null && localList.size() > 0) {
                for (int i = 0; i < localList.size(); i++) {
                    // Null entries and empty names are skipped; duplicate names are kept as they
                    // are.
                    if (localList.get(i) != null && !TextUtils.isEmpty(localList.get(i).getName())) {
                        names.add(localList.get(i).getName());
                    }
                }
            }
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only names are logged, so no wallet secrets reach the log here.
        LogUtils.log(TAG, "returnAllBtcWalletNames——>" + new Gson().toJson(names));
        return names;
    }

    /**
     * 返回所有本地Btc钱包，并在后台输出钱包文件的信息
     *
     * @return
     */
    public static List<LocalBtcWalletEntity> getAllLocalBtcWallets() {
        List<LocalBtcWalletEntity> hdBtcWallets = new ArrayList<>();
        try {
            // The list LitePal returns replaces the empty default; if the query throws, the thread
            // below is never started and the empty list is returned.
            hdBtcWallets = LitePal.findAll(LocalBtcWalletEntity.class);
            // The thread only logs keystore data, and this method returns without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncWalletsFromIdentity();
                }
            }).start();
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 钱包对象包含助记词，只输出数量
        LogUtils.log(TAG, "returnAllLocalBtcWallets——>" + (hdBtcWallets == null ? 0 : hdBtcWallets.size()));
        return hdBtcWallets;
    }

    /**
     * 获取所有本地Eth钱包
     *
     * @return
     */
    public static List<LocalEthWalletEntity> getAllLocalEthWallets() {
        List<LocalEthWalletEntity> ethWallets = new ArrayList<>();
        try {
            ethWallets = LitePal.findAll(LocalEthWalletEntity.class);
            // The same identity dump as for BTC runs here, covering all wallets of the identity
            // whatever their chain.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    syncWalletsFromIdentity();
                }
            }).start();
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 钱包对象包含助记词，只输出数量
        LogUtils.log(TAG, "returnAllLocalEthWallets——>" + (ethWallets == null ? 0 : ethWallets.size()));
        return ethWallets;
    }

    /**
     * 根据类型获取所有钱包的iconId
     *
     * @return
     */
    public static List<Integer> getIconIds(@NonNull String type) {
        List<Integer> iconIds = new ArrayList<>();
        try {
            // Only the exact strings "btc_wallet" and "eth_wallet" select a table; any other value
            // gives an empty list, and a null type throws inside the try and also ends with an
            // empty list.
            if (type.equals("btc_wallet")) {
                List<LocalBtcWalletEntity> btcWallets = LitePal.findAll(LocalBtcWalletEntity.class);
                if (btcWallets != null && btcWallets.size() > 0) {
                    for (int i = 0; i < btcWallets.size(); i++) {
                        // Icon ids of zero or below are left out, e.g. rows with ids 3, 0 and 5
                        // give [3, 5].
                        if (btcWallets.get(i) != null && btcWallets.get(i).getIconId() > 0) {
                            iconIds.add(btcWallets.get(i).getIconId());
                        }
                    }
                }
            } else {
                if (type.equals("eth_wallet")) {
                    List<LocalEthWalletEntity> ethWallets = LitePal.findAll(LocalEthWalletEntity.class);
                    if (ethWallets != null && ethWallets.size() > 0) {
                        for (int i = 0; i < ethWallets.size(); i++) {
                            if (ethWallets.get(i) != null && ethWallets.get(i).getIconId() > 0) {
                                iconIds.add(ethWallets.get(i).getIconId());
                            }
                        }
                    }
                }
            }
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.log(TAG, "returnAllBtcWalletIconId——>" + new Gson().toJson(iconIds));
        return iconIds;
    }

    /**
     * @param passcode
     * @param id
     * @param password
     * @param type
     * @param oldAddress
     * @return 切换后的新地址，失败时为空字符串
     */
    public static String updateWalletIsolateType(Context context, String passcode, String id, String password, int type, String oldAddress) {
        if (TextUtils.isEmpty(oldAddress) || TextUtils.isEmpty(id)) {
            return "";
        } else {
            LogUtils.log(TAG, "updateWalletIsolateTypeByAddress 隔离见证type——>" + type);
            // A non-empty passcode marks an imported wallet; the passcode is then checked as a
            // mnemonic against the target type before anything is switched.
            boolean isImport = !TextUtils.isEmpty(passcode);
            String segWit;
            // Only TYPE_ISOLATE selects the segregated-witness mode "P2WPKH"; every other type
            // value falls back to "NORMAL".
            if (type == AddressTypePopup.TYPE_ISOLATE) {
                segWit = "P2WPKH";
            } else {
                segWit = "NORMAL";
            }
            try {
                //判断是否已经存在
                if (isImport && isBtcMnemonicExisted(passcode, type)) {
                    ToastUtils.showShortToast(context, context.getString(R.string.address_already_existed));
                    return "";
                }
                // The keystore switch runs before the local update, so if it throws, the row keyed
                // by oldAddress keeps its old address and type.
                Wallet wallet = WalletManager.switchBTCWalletMode(id, password, segWit);
                LogUtils.log(TAG, "切换的新地址——>" + wallet.getAddress() + "  ");
                // The xpub is logged only when the keystore is an HD mnemonic keystore; the
                // instanceof test also rules out null.
                if (wallet.getKeystore() != null && wallet.getKeystore() instanceof HDMnemonicKeystore) {
                    LogUtils.log(TAG, "xpub——>" + ((HDMnemonicKeystore) wallet.getKeystore()).getXpub());
                }
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("address", wallet.getAddress());
                // The row is found by its old address and rewritten with both the new address and
                // the new type; later lookups must use the returned address.
                LitePal.updateAll(LocalBtcWalletEntity.class, values, "address = ? ", oldAddress);
                return wallet.getAddress();
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * 外部添加子地址保存到本地
     *
     * @param mainAddress
     * @return
     */
    public static boolean saveBtcChildAddress(String mainAddress, String childAddress) {
        // Both addresses are required; an empty one returns false without writing.
        if (TextUtils.isEmpty(mainAddress) || TextUtils.isEmpty(childAddress)) {
            return false;
        }
        try {
            // The entity is built with false as its middle argument; this method itself does no
            // duplicate check, so saving the same pair again adds another row.
            BtcChildAddressEntity btcChildAddress = new BtcChildAddressEntity(mainAddress, false, childAddress);
            btcChildAddress.save();
            return true;
        } catch (LitePalSupportException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 更新子地址是否标为已用状态
     *
     * @param mainAddress
     * @param childAddress
     * @return
     */
    public static boolean updateChildAddressUsed(String mainAddress, String childAddress, boolean isUsed) {
        if (TextUtils.isEmpty(mainAddress) || TextUtils.isEmpty(childAddress)) {
            return false;
        } else {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("isUsed", isUsed);
                // The row is matched on both the main address and the child address, so a child
                // address stored under another main address is not changed.
                LitePal.updateAll(BtcChildAddressEntity.class, contentValues, "mainAddress = ? and address = ?", mainAddress, childAddress);
            } catch (LitePalSupportException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // True means the update did not throw; it is also returned when no row matched, since
            // the updated count is not checked.
            return true;
        }
    }

    /**
     * 根据主地址找到本地保存的子地址
     *
     * @param mainAddress
     * @return
     */
    public static List<BtcChildAddressEntity> getBtcChildAddresses(String mainAddress) {
        if (TextUtils.isEmpty(mainAddress)) {
            // An empty main address gives null, while a failed query gives an empty list, so
            // callers must handle both.
            return null;
        }
        List<BtcChildAddressEntity> childAddresses = new ArrayList<>();
        try {
            childAddresses = LitePal.where("mainAddress = ?", mainAddress).find(BtcChildAddressEntity.class);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The child address entities are serialized in full for the log.
        LogUtils.log(TAG, "returnAllLocalBtcChildAddressEntityByMainAddress——>" + new Gson().toJson(childAddresses));
        return childAddresses;
    }

    /**
     * 获取本地所有钱包文件中的数据
     */
    private static void syncWalletsFromIdentity() {
        LogUtils.log(TAG, "获取本地钱包文件的数据");
        // Without a current identity there is nothing to log and the method returns at once.
        if (Identity.getCurrentIdentity() == null) {
            return;
        }
        // The current identity is fetched a second time here rather than held from the check
        // above.
        List<Wallet> wallets = Identity.getCurrentIdentity().getWallets();
        if (wallets == null || wallets.size() == 0) {
            LogUtils.log(TAG, "为空，进行返回");
            return;
        }
        for (int i = 0; i < wallets.size(); i++) {
            // Only logs each wallet with its position as the index; nothing is written to LitePal
            // or the keystore.
            BtcWalletDbHelper.logWalletInfo(wallets.get(i), i);
        }
    }

    /**
     * 日志输出钱包的信息
     *
     * @param wallet
     * @param i
     */
    private static void logWalletInfo(Wallet wallet, int i) {
        LogUtils.log(TAG, "showWalletInfo");
        try {
            // A null wallet is logged rather than thrown, so one missing entry doesn't stop the
            // loop in the caller.
            if (wallet == null) {
                LogUtils.log(TAG, "showWalletInfo——>wallet为空");
            } else {
                Metadata metaData = wallet.getMetadata();
                if (metaData != null) {
                    // If getBackup() returns null, toString() throws, the catch below prints it
                    // and no line is logged for this wallet.
                    LogUtils.log(TAG, "wallet " + i + " ——>" + wallet.getId()
                            + " " + wallet.getAddress() + " " + metaData.getName()
                            + " " + metaData.getPasswordHint() + " " + metaData.getChainType()
                            + " " + metaData.getSegWit() + " " + metaData.getSource()
                            + " " + metaData.getBackup().toString() + " "
                    );
                } else {
                    LogUtils.log(TAG, "wallet " + i + " ——>meta数据为空");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
