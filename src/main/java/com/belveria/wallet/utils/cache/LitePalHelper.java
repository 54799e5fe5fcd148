/*
 * Caches wallet data in the LitePal database, one table per model. Each save method mostly
 * replaces a table's rows with the given list, and each getter reads them back; most getters turn
 * a null result into an empty list. Errors inside the try blocks are caught and printed, so
 * callers get no sign that a write failed. Models that hold child lists (address sets, third-party
 * app types, coin balances with a rate map) have their children saved before the parent, and the
 * matching getters load with associations. Wallet lists are tied to the signed-in user's phone
 * from AppCache, which is written on save and used as the filter on read.
 */
package com.belveria.wallet.utils.cache;

import android.content.ContentValues;

import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.ThirdAppTypeInfoListEntity;
import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.dao.child.AddressInfo;
import com.belveria.wallet.dao.child.BannerInfo;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.belveria.wallet.dao.child.WalletListInfo;
import com.belveria.wallet.dao.helper.PermitUrlEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.exceptions.DatabaseGenerateException;
import org.litepal.exceptions.LitePalSupportException;

public class LitePalHelper {
    private final static String TAG = "LitePalHelper";

    /**
     * Replaces the whole CoinBalance table. A null list leaves the table untouched, while an empty
     * list clears it. Only references are copied into daoList, so setIsDbData(true) marks the
     * caller's own objects.
     */
    public static void saveCoinBalances(List<CoinBalance> list) {
        if (list == null) {
            return;
        }
        LitePal.deleteAll(CoinBalance.class);
        List<CoinBalance> daoList = new ArrayList<>();
        daoList.addAll(list);
        int size = daoList.size();
        for (int i = 0; i < size; i++) {
            if (daoList.get(i) != null) {
                daoList.get(i).setIsDbData(true);
            }
            // The rate map is saved on its own before saveAll, so it already has a row when its
            // balance is stored.
            if (daoList.get(i) != null && daoList.get(i).rateMap != null) {
                daoList.get(i).rateMap.save();
            }
        }
        try {
            LitePal.saveAll(daoList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<CoinBalance> getCoinBalances() {
        LogUtils.info(TAG, "returnCoinBalanceList");
        List<CoinBalance> returnList = null;
        try {
            // Passing true makes LitePal eager-load associated models, so each balance comes back
            // with its rate map filled.
            returnList = LitePal.findAll(CoinBalance.class, true);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的CoinBalance数据为——>" + new Gson().toJson(returnList));
        // The result is never null: a failed query gives an empty list.
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Same replace-all pattern as coin balances, with no per-entry changes. The delete runs before
     * the save, so the table ends up holding only this list.
     */
    public static void saveBanners(List<BannerInfo> list) {
        if (list == null) {
            return;
        }

        List<BannerInfo> daoList = new ArrayList<>();
        daoList.addAll(list);
        LitePal.deleteAll(BannerInfo.class);
        try {
            LitePal.saveAll(daoList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<BannerInfo> getBanners() {
        List<BannerInfo> returnList = null;
        try {
            returnList = LitePal.findAll(BannerInfo.class);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的BannerInfo数据为——>" + new Gson().toJson(returnList));
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Writes the same ThirdAppInfo table that saveThirdAppTypeInfoList clears and refills with its
     * child rows, so whichever of the two runs last decides what the table holds.
     */
    public static void saveThirdApps(List<ThirdAppInfo> list) {
        if (list == null) {
            return;
        }
        List<ThirdAppInfo> daoList = new ArrayList<>();
        daoList.addAll(list);
        LitePal.deleteAll(ThirdAppInfo.class);
        try {
            LitePal.saveAll(daoList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ThirdAppInfo> getThirdApps() {
        List<ThirdAppInfo> returnList = null;
        try {
            returnList = LitePal.findAll(ThirdAppInfo.class);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的ThirdAppInfo数据为——>" + new Gson().toJson(returnList));
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Does nothing unless AppCache holds a user record. When the user's phone is not blank, it is
     * stamped on every entry, and getCurrentUserWalletList later filters on that column. With a
     * blank phone, the entries keep whatever phone they already carried.
     */
    public static void saveWalletList(List<WalletListInfo> list) {
        if (list == null || AppCache.getInstance() == null || AppCache.getInstance().cacheDataRoot == null || AppCache.getInstance().cacheDataRoot.userInfoDao == null) {
            return;
        }
        String currentUserPhone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        List<WalletListInfo> daoList = new ArrayList<>();
        daoList.addAll(list);
        if (StringUtils.isNotBlank(currentUserPhone)) {
            int size = daoList.size();
            for (int i = 0; i < size; i++) {
                if (daoList.get(i) != null) {
                    daoList.get(i).setPhone(currentUserPhone);
                }
            }
        }

        // Clears wallet rows for every phone, not only the current user's, before saving the new
        // list.
        LitePal.deleteAll(WalletListInfo.class);
        try {
            LitePal.saveAll(daoList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when AppCache has no user record, but an empty list when the phone is blank or
     * the query fails, so callers must handle both cases.
     */
    public static List<WalletListInfo> getCurrentUserWalletList() {
        if (AppCache.getInstance() == null || AppCache.getInstance().cacheDataRoot == null || AppCache.getInstance().cacheDataRoot.userInfoDao == null) {
            return null;
        }
        String currentUserPhone = AppCache.getInstance().cacheDataRoot.userInfoDao.phone;
        LogUtils.info(TAG, "returnCurrentUserWalletListInfoList  phone——>" + currentUserPhone);
        List<WalletListInfo> returnList = null;
        if (StringUtils.isNotBlank(currentUserPhone)) {
            try {
                // Example: a user whose phone is P sees only the rows that saveWalletList stamped
                // with P.
                returnList = LitePal.where("phone = ?", currentUserPhone).find(WalletListInfo.class);
            } catch (DatabaseGenerateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.print("数据库返回的WalletListInfo数据为——>" + new Gson().toJson(returnList));
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Unlike the other save methods, an empty list returns early and keeps the stored URLs instead
     * of clearing the table. Each string becomes one PermitUrlEntity row. Delete and save share
     * one try, so a failing delete skips the save.
     */
    public static void savePermitUrls(List<String> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<PermitUrlEntity> permitUrlEntityList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PermitUrlEntity permitUrlEntity = new PermitUrlEntity(list.get(i));
            permitUrlEntityList.add(permitUrlEntity);
        }
        try {
            LitePal.deleteAll(PermitUrlEntity.class);
            LitePal.saveAll(permitUrlEntityList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps the stored rows back into strings, dropping null rows and blank URLs. The result is
     * a fresh list, empty when nothing is stored or the read fails.
     */
    public static List<String> getPermitUrls() {
        List<PermitUrlEntity> returnList = null;
        try {
            returnList = LitePal.findAll(PermitUrlEntity.class);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的PermitUrlEntity数据为——>" + new Gson().toJson(returnList));
        List<String> urlList = new ArrayList<>();
        if (returnList != null && returnList.size() > 0) {
            for (int i = 0; i < returnList.size(); i++) {
                if (returnList.get(i) != null && StringUtils.isNotBlank(returnList.get(i).getPermitUrl())) {
                    urlList.add(returnList.get(i).getPermitUrl());
                }
            }
        }
        return urlList;
    }

    /**
     * Replaces all address sets. Each set's addressInfoList is saved before the sets, so LitePal
     * can link the saved addresses to their set. Only UserAddressSetInfo rows are deleted first;
     * AddressInfo rows from earlier saves are not removed here.
     */
    public static void saveUserAddressSets(List<UserAddressSetInfo> list) {
        if (list == null) {
            return;
        }
        try {
            LitePal.deleteAll(UserAddressSetInfo.class);
            LogUtils.info(TAG, "saveUserAddressSetInfoTableAfterDeleteAllData——>" + new Gson().toJson(list));
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null && list.get(i).addressInfoList != null) {
                    LitePal.saveAll(list.get(i).addressInfoList);
                }
            }
            LitePal.saveAll(list);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static List<UserAddressSetInfo> getUserAddressSets() {
        List<UserAddressSetInfo> returnList = null;
        try {
            // Eager loading returns each set with its addressInfoList filled.
            returnList = LitePal.findAll(UserAddressSetInfo.class, true);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的UserAddressSetInfo数据为——>" + new Gson().toJson(returnList));
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Appends one set and does not remove an existing set with the same comment;
     * updateUserAddressSetByComment does the replacing. A null comment is rejected because comment
     * is the key used by the update and delete methods.
     */
    public static void addUserAddressSet(UserAddressSetInfo userAddressSet) {
        if (userAddressSet == null || userAddressSet.comment == null) {
            return;
        }
        LogUtils.info(TAG, "addUserAddressSet——>" + new Gson().toJson(userAddressSet));
        try {
            LitePal.saveAll(userAddressSet.addressInfoList);
            userAddressSet.save();
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces by comment: every set row with this comment is deleted, then the addresses and the
     * set are saved as new rows. Only set rows are deleted; old AddressInfo rows stay unless
     * deleteAddressInfo removes them.
     */
    public static void updateUserAddressSetByComment(UserAddressSetInfo userAddressSetInfo) {
        if (userAddressSetInfo == null || userAddressSetInfo.comment == null) {
            return;
        }
        LogUtils.info(TAG, "updateUserAddressSetByComment——>" + new Gson().toJson(userAddressSetInfo));
        try {
            LitePal.deleteAll(UserAddressSetInfo.class, "comment = ?", userAddressSetInfo.comment);
            LitePal.saveAll(userAddressSetInfo.addressInfoList);
            userAddressSetInfo.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every set whose comment matches exactly. Blank comments are ignored, so this cannot
     * clear sets that have empty comments.
     */
    public static void deleteUserAddressSetByComment(String comment) {
        if (StringUtils.isBlank(comment)) {
            return;
        }
        try {
            LogUtils.info(TAG, "deleteUserAddressSetByComment——>" + comment);
            LitePal.deleteAll(UserAddressSetInfo.class, "comment = ?", comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An address row is identified by address, coinId and coinName together. All three must be
     * non-blank, and every row matching all three is deleted.
     */
    public static void deleteAddressInfo(AddressInfo addressInfo) {
        if (addressInfo == null || StringUtils.isBlank(addressInfo.address) || StringUtils.isBlank(addressInfo.coinId) || StringUtils.isBlank(addressInfo.coinName)) {
            return;
        }
        try {
            LogUtils.info(TAG, "deleteAddressInfoByAddressInfo——>" + new Gson().toJson(addressInfo));
            LitePal.deleteAll(AddressInfo.class, "address = ? and coinId = ? and coinName = ?", addressInfo.address, addressInfo.coinId, addressInfo.coinName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the SimpleCoinInfo table. A null or empty list leaves the existing rows as they
     * are.
     */
    public static void saveSimpleCoinInfos(List<SimpleCoinInfo> simpleCoinInfoList) {
        if (simpleCoinInfoList == null || simpleCoinInfoList.size() == 0) {
            return;
        }
        try {
            LitePal.deleteAll(SimpleCoinInfo.class);
            LogUtils.info(TAG, "saveSimpleCoinInfoTableAfterDeleteAllData——>" + new Gson().toJson(simpleCoinInfoList));
            LitePal.saveAll(simpleCoinInfoList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<SimpleCoinInfo> getSimpleCoinInfos() {
        List<SimpleCoinInfo> returnList = null;
        try {
            returnList = LitePal.findAll(SimpleCoinInfo.class, true);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的UserAddressSetInfo数据为——>" + new Gson().toJson(returnList));
        return returnList == null ? new ArrayList<>() : returnList;
    }

    /**
     * Writes only the followStatus column, through ContentValues, on every row with this coinId.
     * The object's other fields are ignored, and no row is inserted when none matches.
     */
    public static void updateSimpleCoinInfoFollowStatus(SimpleCoinInfo simpleCoinInfo) {
        if (simpleCoinInfo == null || simpleCoinInfo.coinId == null) {
            return;
        }
        LogUtils.info(TAG, "updateSimpleCoinInfoFollowStatus——>" + new Gson().toJson(simpleCoinInfo));
        try {
            ContentValues values = new ContentValues();
            values.put("followStatus", Boolean.valueOf(simpleCoinInfo.followStatus));
            LitePal.updateAll(SimpleCoinInfo.class, values, "coinId = ? ", simpleCoinInfo.coinId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears both the child ThirdAppInfo table and the parent table, then saves each entity's list
     * before the entities so the children can be linked to their parent. An empty list therefore
     * leaves both tables empty, while a null list changes nothing.
     */
    public static void saveThirdAppTypeInfoList(List<ThirdAppTypeInfoListEntity> thirdAppTypeInfoListEntities) {
        if (thirdAppTypeInfoListEntities == null) {
            return;
        }
        List<ThirdAppTypeInfoListEntity> daoList = new ArrayList<>();
        daoList.addAll(thirdAppTypeInfoListEntities);
        try {
            LogUtils.info(TAG, "saveThirdAppTypeInfoListEntityTableAfterDeleteAllData——>" + new Gson().toJson(thirdAppTypeInfoListEntities));
            LitePal.deleteAll(ThirdAppInfo.class);//删除第三方子项表数据
            LitePal.deleteAll(ThirdAppTypeInfoListEntity.class);//删除第三方父项表数据
            if (daoList.size() > 0) {
                int size = daoList.size();
                for (int i = 0; i < size; i++) {
                    if (daoList.get(i) != null) {
                        LitePal.saveAll(daoList.get(i).list);
                    }
                }
            }
            LitePal.saveAll(daoList);
        } catch (LitePalSupportException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ThirdAppTypeInfoListEntity> getThirdAppTypeInfoList() {
        List<ThirdAppTypeInfoListEntity> returnList = null;
        try {
            LogUtils.info(TAG, "returnThirdAppTypeInfoList——>" + new Gson().toJson(returnList));
            // Eager loading returns each type together with its list of apps.
            returnList = LitePal.findAll(ThirdAppTypeInfoListEntity.class, true);
        } catch (DatabaseGenerateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.debug(TAG, "数据库返回的ThirdAppInfo数据为——>" + new Gson().toJson(returnList));
        return returnList == null ? new ArrayList<>() : returnList;
    }
}
