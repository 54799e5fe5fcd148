/*
 * Static helpers that turn balance or wallet records into SimpleCoinInfo lists and keep one such
 * list in two stores: a list held by BaseApplication and LitePalHelper storage. Reads prefer the
 * in-memory list and fall back to storage, and writes go to both. updateCacheCoinInfo ties these
 * together: it reads the list, subtracts a transferred amount from the matching coin and writes
 * the whole list back. getPositionByCoinName looks up an entry's index by name, ignoring case. The
 * class keeps no state of its own.
 */
package com.belveria.wallet.dao.helper;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.child.WalletListInfo;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 处理币种数据的工具类
 * <p>
 *  把各类币种数据转为轻量级的{@link SimpleCoinInfo}，其只包含币种名称、余额以及图标，
 *  并负责这些数据在内存缓存和本地的保存与读取
 */
public class CoinDataHelper {

    private static final String TAG = "CoinDataHelper";

    /**
     * 将 {@link CoinBalance}对象的数据信息转为{@link SimpleCoinInfo}
     * @param coinBalance   {@link CoinBalance}对象的数据信息
     * @return  {@link SimpleCoinInfo}
     */
    public static SimpleCoinInfo transferCoinBalanceToSimpleCoinInfo(CoinBalance coinBalance) {
        // A null input yields a SimpleCoinInfo from the no-argument constructor rather than null,
        // so callers never get null back.
        if (coinBalance == null) {
            return new SimpleCoinInfo();
        }
        return new SimpleCoinInfo(coinBalance);
    }

    /**
     * 将 {@link CoinBalance}List列表中的数据信息转为{@link SimpleCoinInfo}列表
     * @param coinBalanceList  List<CoinBalance>
     * @return  SimpleCoinInfo列表
     */
    public static List<SimpleCoinInfo> transferCoinBalanceListToSimpleInfoList(List<CoinBalance> coinBalanceList) {
        // Returns a new empty list, never null, when ClipboardUtils.isEmpty reports the input
        // empty.
        if (ClipboardUtils.isEmpty(coinBalanceList)) {
            return new ArrayList<>();
        }
        List<SimpleCoinInfo> simpleCoinInfos = new ArrayList<>();
        for (int i = 0, len = coinBalanceList.size(); i < len; i++) {
            // Null entries are skipped, so the result can be shorter than the input and its
            // indexes need not line up with the input's.
            if (coinBalanceList.get(i) != null) {
                simpleCoinInfos.add(new SimpleCoinInfo(coinBalanceList.get(i).coin, coinBalanceList.get(i).icon, coinBalanceList.get(i).amount));
            }
        }
        return simpleCoinInfos;
    }

    /**
     * 将 {@link WalletListInfo}列表转为 {@link SimpleCoinInfo}列表，余额为空
     *
     * @param walletListInfos List<WalletListInfo>
     * @return SimpleCoinInfo列表
     */
    public static List<SimpleCoinInfo> transferWalletListToSimpleInfoList(List<WalletListInfo> walletListInfos) {
        if (ClipboardUtils.isEmpty(walletListInfos)) {
            return new ArrayList<>();
        }

        List<SimpleCoinInfo> infoList = new ArrayList<>();
        for (int i = 0, len = walletListInfos.size(); i < len; i++) {
            if (walletListInfos.get(i) != null) {
                // The amount "" is not a number, so a later updateCacheCoinInfo on such an entry
                // fails inside its try block and leaves the entry unchanged.
                infoList.add(new SimpleCoinInfo(walletListInfos.get(i).coinName, walletListInfos.get(i).iconUrl, ""));
            }
        }
        return infoList;
    }


    /**
     * 将 {@link SimpleCoinInfo}列表保存到内存缓存和本地
     *
     * @param simpleCoinInfos 列表
     */
    public static void saveSimpleCoinInfoListToLocal(List<SimpleCoinInfo> simpleCoinInfos) {
        // A null list changes neither store; an empty list is still written to both.
        if (simpleCoinInfos == null) {
            return;
        }
        // The memory cache gets its own list, so later adds or removes on the caller's list don't
        // change it; the entry objects themselves are shared, not copied.
        List<SimpleCoinInfo> cloneList = new ArrayList<>();
        cloneList.addAll(simpleCoinInfos);
        BaseApplication.setSimpleCoinInfos(cloneList);
        LitePalHelper.saveSimpleCoinInfos(simpleCoinInfos);
    }

    public static List<SimpleCoinInfo> returnSimpleCoinInfoListFromLocal() {
        List<SimpleCoinInfo> simpleCoinInfos = new ArrayList<>();
        // When the memory cache is set it wins, and the caller gets a new list holding the same
        // entry objects, so changing an entry's fields changes the cached entry at once.
        if (BaseApplication.getSimpleCoinInfos() != null) {
            simpleCoinInfos.addAll(BaseApplication.getSimpleCoinInfos());
            return simpleCoinInfos;
        }
        // Reached only when the memory cache is null; what is read from storage is not put into
        // the memory cache here.
        simpleCoinInfos = LitePalHelper.getSimpleCoinInfos();
        if (simpleCoinInfos == null) {
            return new ArrayList<>();
        }
        return simpleCoinInfos;
    }

    /**
     * 转出时从本地缓存的余额中扣除转出的数量
     *
     * @param coinName     币种名称
     * @param deductAmount 转出的数量
     */
    public static void updateCacheCoinInfo(String coinName, String deductAmount) {
        // A blank name or amount does nothing. The new amount is saved to the memory cache and
        // local storage.
        if (StringUtils.isNotBlank(coinName) && StringUtils.isNotBlank(deductAmount)) {
            List<SimpleCoinInfo> simpleCoinInfos = returnSimpleCoinInfoListFromLocal();
            if (simpleCoinInfos.size() > 0) {
                for (SimpleCoinInfo simpleCoinInfo : simpleCoinInfos) {
                    // Names match ignoring case, and only the first match is updated because of
                    // the break below.
                    if (simpleCoinInfo.coin.toUpperCase().equals(coinName.toUpperCase())) {
                        LogUtils.d(TAG, "更新本地的货币信息——>" + coinName + "  " + deductAmount);
                        String oldAmount = simpleCoinInfo.amount;
                        String newAmount = "";
                        try {
                            // For example, an old amount of "10.5" minus "2" gives "8.5", and "100"
                            // minus "30" gives "70.0". Small values print in plain notation. A
                            // negative result is stored as it is.
                            BigDecimal keepAmount = new BigDecimal(oldAmount).subtract(new BigDecimal(deductAmount)).stripTrailingZeros();
                            newAmount = (keepAmount.scale() > 0 ? keepAmount : keepAmount.setScale(1)).toPlainString();
                            LogUtils.d(TAG, "本地剩下的余额——>" + newAmount);
                            simpleCoinInfo.amount = newAmount;
                            // The whole list, unchanged entries included, is written back to both
                            // stores.
                            saveSimpleCoinInfoListToLocal(simpleCoinInfos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }

    public static int getPositionByCoinName(String coinName, List<SimpleCoinInfo> simpleCoinInfos) {
        // A blank name or an empty list gives 0.
        if (StringUtils.isBlank(coinName) || ClipboardUtils.isEmpty(simpleCoinInfos)) {
            return 0;
        }

        int position = 0;
        // Finds the first entry whose coin matches ignoring case, skipping null entries and null
        // coins; with no match the result stays 0, the same as a match at the first entry, e.g.
        // "eth" in [BTC, ETH] gives 1 and "xrp" gives 0.
        for (int i = 0, len = simpleCoinInfos.size(); i < len; i++) {
            if (simpleCoinInfos.get(i) != null && simpleCoinInfos.get(i).coin != null) {
                if (coinName.toLowerCase().equals(simpleCoinInfos.get(i).coin.toLowerCase())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
}
