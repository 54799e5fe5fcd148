/*
 * Static helpers that turn wallet and transaction entities into values the UI shows. These cover a
 * sectioned wallet list, per-address balance changes, fees, display addresses and amounts, a free
 * default icon and a total asset value. The Bitcoin methods walk a TxDetailEntity's inputs,
 * reading each input's prevOut, and its out list. getAmountByAddress reuses getTransactionFee to
 * fold the fee into a spending amount. The fee-limit helpers price a transaction from the count of
 * unspent outputs times feeRate. saveSelectedWallet writes the chosen wallet into an Intent and
 * into SpUtil under the same four keys, so both carry the same selection.
 */
package com.belveria.wallet.hdmodule.http.data;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.hdmodule.http.data.entity.BalanceRateEntity;
import com.belveria.wallet.hdmodule.http.data.entity.EthContractEntity;
import com.belveria.wallet.hdmodule.http.data.entity.EthTransactionEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.OptionEntity;
import com.belveria.wallet.hdmodule.http.data.entity.TxDetailEntity;
import com.belveria.wallet.hdmodule.wallet.TxBuilder;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.web3j.utils.Convert;

public class HdDataHelper {
    public static final String TAG = "HDDataHelper";

    /**
     * 构造钱包数据
     */
    public static final List<OptionEntity> buildWalletItems(List<LocalBtcWalletEntity> btcWallets, List<LocalEthWalletEntity> ethWallets) {
        // Rows are header (flag true, section 0), the BTC wallets tagged 0, header (section 1),
        // then the ETH wallets tagged 1, so a list adapter can group rows by that trailing number.
        List<OptionEntity> models = new ArrayList<>();

        models.add(new OptionEntity("", 0, true, 0));

        for (int i = 0; i < btcWallets.size(); i++) {
            LocalBtcWalletEntity btcWallet = btcWallets.get(i);
            // Null wallets and wallets without a name are skipped, so the result can be shorter
            // than the inputs; both lists must be non-null or size() throws.
            if (btcWallet != null && btcWallet.getName() != null) {
                models.add(new OptionEntity(btcWallet.getName(), btcWallet.getIconId(), false, 0, btcWallet.getAddress()));
            }
        }

        models.add(new OptionEntity("", 0, true, 1));

        for (int j = 0; j < ethWallets.size(); j++) {
            LocalEthWalletEntity ethWallet = ethWallets.get(j);
            if (ethWallet != null && ethWallet.getName() != null) {
                models.add(new OptionEntity(ethWallet.getName(), ethWallet.getIconId(), false, 1, ethWallet.getAddress()));
            }
        }

        return models;
    }

    /**
     * 从本地比特币钱包列表中找出指定address的钱包
     */
    public static LocalBtcWalletEntity findBtcWalletByAddress(List<LocalBtcWalletEntity> btcWalletList, String address) {

        // Returns the first wallet whose address equals the argument by String.equals, which is
        // case-sensitive; a null or empty list, an empty address, or no match gives null.
        if (btcWalletList != null && btcWalletList.size() != 0 && !TextUtils.isEmpty(address)) {
            for (int i = 0; i < btcWalletList.size(); i++) {
                if (btcWalletList.get(i) != null) {
                    if (address.equals(btcWalletList.get(i).getAddress())) {
                        return btcWalletList.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 从本地eth钱包列表中找出指定address的钱包
     */
    public static LocalEthWalletEntity findEthWalletByAddress(List<LocalEthWalletEntity> ethWalletList, String address) {

        // Same lookup as the BTC version: first exact match wins, otherwise null.
        if (ethWalletList != null && ethWalletList.size() != 0 && !TextUtils.isEmpty(address)) {
            for (int i = 0; i < ethWalletList.size(); i++) {
                if (ethWalletList.get(i) != null) {
                    if (address.equals(ethWalletList.get(i).getAddress())) {
                        return ethWalletList.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 判断该笔交易是否包含指定地址的输入
     */
    public static boolean hasTransactionForAddress(TxDetailEntity detail, String address) {

        // Only inputs are checked, so an address that appears only among the outputs gives false.
        if (detail != null && !TextUtils.isEmpty(address)) {
            if (detail.inputs != null && detail.inputs.size() > 0) {
                int size = detail.inputs.size();
                for (int i = 0; i < size; i++) {
                    TxDetailEntity.TxInputEntity inputEntity = detail.inputs.get(i);
                    if (inputEntity != null) {
                        if (inputEntity.prevOut.address != null && inputEntity.prevOut.address.equals(address)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 计算出该笔交易中指定地址的金额变动
     */
    public static long getAmountByAddress(TxDetailEntity txEntity, String address) {

        // Result is signed in the same units as the entity values: negative when the address spent
        // in this transaction, positive when it only received, 0 for null or empty arguments.
        long amount = 0;
        if (txEntity == null || TextUtils.isEmpty(address)) {
            return amount;
        }
        //如果该地址A是输入地址，计算出本次交易中在A地址的和
        if (txEntity.inputs != null && txEntity.inputs.size() > 0) {
            int size = txEntity.inputs.size();
            for (int i = 0; i < size; i++) {
                TxDetailEntity.TxInputEntity inputEntity = txEntity.inputs.get(i);
                if (inputEntity != null) {
                    if (inputEntity.prevOut != null && inputEntity.prevOut.address != null && inputEntity.prevOut.address.equals(address)) {
                        amount -= inputEntity.prevOut.value;
                    }
                }
            }
            //如果找到一个地址，余额减去了，再找输出找到数值，两个加起来
            if (txEntity.out != null && txEntity.out.size() > 0 && amount < 0) {
                int size1 = txEntity.out.size();
                for (int j = 0; j < size1; j++) {
                    TxDetailEntity.TxOutEntity outputEntity = txEntity.out.get(j);
                    if (outputEntity != null && outputEntity.address != null && outputEntity.address.equals(address)) {
                        amount += outputEntity.value;
                    }
                }
            }
        }

        // Zero here means the address was not an input, or its inputs and change cancelled
        // exactly; in that case only the outputs it received count.
        if (amount == 0) {
            //如果该地址A不是输入地址，计算出本次交易中在A地址最后输出的总和
            if (txEntity.out != null && txEntity.out.size() > 0) {
                int size = txEntity.out.size();
                for (int j = 0; j < size; j++) {
                    TxDetailEntity.TxOutEntity outputEntity = txEntity.out.get(j);
                    if (outputEntity != null && outputEntity.address != null && outputEntity.address.equals(address)) {
                        amount += outputEntity.value;
                    }
                }
            }
        } else {
            // Example: the address spends one input of 100000, gets 30000 back, another output
            // takes 60000, so the fee is 10000; amount goes -100000, then -70000, then -60000
            // after adding the fee.
            amount += getTransactionFee(txEntity);
        }

        LogUtils.log(TAG, "findTransactionsAmountByAddress——>" + amount);

        return amount;
    }

    /**
     * 以太坊交易中指定地址的金额变动（转出为负）
     */
    public static BigDecimal getTransactionAmount(EthTransactionEntity txEntity, String address) {

        // Ethereum amounts stay as strings and go through BigDecimal; an empty amount returns
        // zero, and a non-numeric one throws NumberFormatException to the caller.
        if (txEntity == null || TextUtils.isEmpty(address) || TextUtils.isEmpty(txEntity.amount)) {
            return new BigDecimal(0);
        }

        // The sender gets a leading minus sign, so an outgoing "0.5" becomes -0.5; any other
        // address, even one not in the transaction, gets the positive amount.
        if (address.equals(txEntity.from)) {
            return new BigDecimal("-" + txEntity.amount);
        }

        return new BigDecimal(txEntity.amount);

    }

    /**
     * 获取当前交易的手续费
     */
    public static long getTransactionFee(TxDetailEntity detail) {
        // Fee is the total of each input's prevOut.value minus the total output value; for example
        // inputs 100000 + 50000 and outputs 140000 give 10000.
        long inputTotalValue = 0;
        long outputTotalValue = 0;
        long fee = 0;
        if (detail == null) {
            return fee;
        }

        if (detail.inputs != null && detail.inputs.size() > 0) {
            int size = detail.inputs.size();
            for (int i = 0; i < size; i++) {
                TxDetailEntity.TxInputEntity inputEntity = detail.inputs.get(i);
                inputTotalValue += inputEntity.prevOut.value;
            }
        }

        if (detail.out != null && detail.out.size() > 0) {
            int outSize = detail.out.size();
            for (int j = 0; j < outSize; j++) {
                TxDetailEntity.TxOutEntity outputEntity = detail.out.get(j);
                outputTotalValue += outputEntity.value;
            }
        }

        fee = inputTotalValue - outputTotalValue;

        LogUtils.log(TAG, "returnTransactionsFee——>" + fee);

        return fee;
    }

    /**
     * 交易中第二个输出的金额（单位BTC）
     */
    public static String getSecondOutputAmount(TxDetailEntity detail, String address) {
        // "..." is the placeholder returned whenever no value can be produced; the address is only
        // checked for emptiness and is not used to pick the output.
        if (detail == null || TextUtils.isEmpty(address)) {
            return "...";
        }

        if ((detail.out != null && detail.out.size() > 0) && detail.out.size() > 1) {
            TxDetailEntity.TxOutEntity outputEntity = detail.out.get(1);
            if (outputEntity != null) {
                // Reads index 1 whatever address it pays and divides by 100000000.0 to give BTC as
                // double text, so 150000000 becomes "1.5".
                return (outputEntity.value / 100000000.0) + "";
            }
        }

        return "...";
    }

    /**
     * 交易中第一个输入的地址
     */
    public static String getFirstInputAddress(TxDetailEntity detail) {
        if (detail == null) {
            return "...";
        }

        // Only input 0 is read; "..." when it or its prevOut address is missing.
        if (detail.inputs != null && detail.inputs.size() > 0 && detail.inputs.size() > 0) {
            TxDetailEntity.TxInputEntity inputEntity = detail.inputs.get(0);
            if (inputEntity != null) {

                if (inputEntity.prevOut != null && inputEntity.prevOut.address != null) {
                    return inputEntity.prevOut.address + "";
                }

            }
        }

        return "...";
    }

    /**
     * 返回接收方交易地址(暂时获取第一个)
     */
    public static String getFirstOtherAddress(TxDetailEntity detail, String address) {
        if (detail == null || TextUtils.isEmpty(address)) {
            return "...";
        }
        if (detail.out != null && detail.out.size() > 0) {
            int outSize = detail.out.size();
            for (int i = 0; i < outSize; i++) {
                TxDetailEntity.TxOutEntity outputEntity = detail.out.get(i);
                if (outputEntity != null) {
                    // Returns the first output paying a different address than the given one,
                    // which skips outputs back to the caller; if every output pays the given
                    // address the result is "...".
                    if (outputEntity.address != null && !address.equals(outputEntity.address)) {
                        return outputEntity.address;
                    }
                }
            }
        }

        return "...";
    }


    /**
     * 计算当前最大的手续费
     */
    public static long calculateFeeLimit(List<TxBuilder.UnspentOutput> unspentOutputs, long balance, long feeRate) {
        long feeLimit = 0;
        // An empty or null list gives 0, which differs from the -1 returned when the outputs are
        // not enough.
        if (unspentOutputs == null || unspentOutputs.size() == 0) {
            return feeLimit;
        }

        long txPrice = 0;
        long demandPrice;
        int totalInput = 0;
        // Adds unspent outputs in list order and, after each one, prices a transaction with that
        // many inputs and two outputs. It returns the first price for which the running total
        // strictly exceeds balance plus that price.
        for (int j = 0; j < unspentOutputs.size(); j++) {
            TxBuilder.UnspentOutput unspentOutput = unspentOutputs.get(j);
            if (unspentOutput != null) {
                txPrice += unspentOutput.getValue();

                // j + 1 counts list positions, so a null entry earlier in the list still counts as
                // an input in the estimate.
                totalInput = j + 1;
                // Example with feeRate 10 and two inputs: (2*148 + 2*34 + 10) * 10 = (296 + 68 +
                // 10) * 10 = 3740.
                demandPrice = (totalInput * 148 + 2 * 34 + 10) * feeRate;

                if (txPrice > balance + demandPrice) {
                    return demandPrice;
                }
            }
        }

        return -1;
    }

    /**
     * 去除掉找零之后，还要减去的手续费
     */
    public static long calculateExcessFee(List<TxBuilder.UnspentOutput> unspentOutputs, long feeRate) {
        long txPrice = 0;
        if (unspentOutputs == null || unspentOutputs.size() == 0) {
            return txPrice;
        }

        for (int j = 0; j < unspentOutputs.size(); j++) {
            TxBuilder.UnspentOutput unspentOutput = unspentOutputs.get(j);
            if (unspentOutput != null) {
                txPrice += unspentOutput.getValue();
            }
        }

        // Prices one more input than the list holds, plus two outputs. Example: two outputs of
        // 50000 at feeRate 10 give 100000 - 10*(3*148 + 78) = 100000 - 5220 = 94780; the result
        // can go negative.
        return txPrice - feeRate * ((unspentOutputs.size() + 1) * 148 + 2 * 34 + 10);

    }

    /**
     * 计算转账后的余额
     */
    public static String calculateBalanceAfterTransfer(String balance, double transferAmount, double transferFee) {

        if (TextUtils.isEmpty(balance)) {
            return "0";
        } else {
            try {
                // The balance string is read as wei, and the result is converted to ether by web3j
                // Convert.fromWei and written without exponent notation; a parse failure prints
                // and falls through to "0".
                return Convert.fromWei(new BigDecimal(balance).subtract(new BigDecimal(transferFee * transferAmount)), Convert.Unit.ETHER).toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "0";
    }

    /**
     * 获取默认的钱包icon
     */
    public static int getDefaultWalletIcon(@NonNull String chainType) {

        // A chainType other than "btc_wallet" or "eth_wallet" leaves iconIds null, and hd_icon_1
        // is returned.
        List<Integer> iconIds = null;
        //第一步，查找指定链类型钱包的所有icon
        if (chainType.equals("btc_wallet")) {
            iconIds = BtcWalletDbHelper.getIconIds("btc_wallet");
        } else if (chainType.equals("eth_wallet")) {
            iconIds = BtcWalletDbHelper.getIconIds("eth_wallet");
        }

        if (iconIds == null || iconIds.size() == 0) {
            return R.mipmap.hd_icon_1;
        }

        //第二步，初始化icon资源
        Integer[] defaultIconIds = {
                R.mipmap.hd_icon_1, R.mipmap.hd_icon_2, R.mipmap.hd_icon_3,
                R.mipmap.hd_icon_4,
                R.mipmap.hd_icon_5, R.mipmap.hd_icon_6, R.mipmap.hd_icon_7, R.mipmap.hd_icon_8,
                R.mipmap.hd_icon_9, R.mipmap.hd_icon_10, R.mipmap.hd_icon_11, R.mipmap.hd_icon_12,
                R.mipmap.hd_icon_13, R.mipmap.hd_icon_14, R.mipmap.hd_icon_15, R.mipmap.hd_icon_16,
                R.mipmap.hd_icon_17, R.mipmap.hd_icon_18, R.mipmap.hd_icon_19, R.mipmap.hd_icon_20,
                R.mipmap.hd_icon_21, R.mipmap.hd_icon_22, R.mipmap.hd_icon_23, R.mipmap.hd_icon_24,
                R.mipmap.hd_icon_25, R.mipmap.hd_icon_26, R.mipmap.hd_icon_27, R.mipmap.hd_icon_28,
                R.mipmap.hd_icon_29, R.mipmap.hd_icon_30, R.mipmap.hd_icon_31, R.mipmap.hd_icon_32,
                R.mipmap.hd_icon_33, R.mipmap.hd_icon_34, R.mipmap.hd_icon_35, R.mipmap.hd_icon_36,
                R.mipmap.hd_icon_37, R.mipmap.hd_icon_38, R.mipmap.hd_icon_39, R.mipmap.hd_icon_40
        };
        Set<Integer> defaultIconIdSet = new HashSet<>();
        defaultIconIdSet.addAll(Arrays.asList(defaultIconIds));

        //第三步，过滤出可用的icon
        Set<Integer> iconIdSet = new HashSet<>();
        iconIdSet.addAll(iconIds);
        // Removing the icons already used by wallets of this chain leaves the icons still unused.
        defaultIconIdSet.removeAll(iconIdSet);

        //第四步，取一个可用的icon资源
        if (defaultIconIdSet.iterator().hasNext()) {
            Iterator<Integer> iterator = defaultIconIdSet.iterator();
            return iterator.next();
        }

        return R.mipmap.hd_icon_1;
    }

    /**
     * 判断助记词是否合法
     */
    public static boolean isMnemonicValid(String mnemonic) {
        if (TextUtils.isEmpty(mnemonic)) {
            return false;
        }
        try {
            // Only the count of pieces after splitting on single spaces is checked: 12 or more
            // passes, and extra spaces produce empty pieces that still count.
            String[] split = mnemonic.split(" ");
            if (split != null && split.length >= 12) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除指定地址的合约
     */
    public static void removeContractByAddress(String address, List<EthContractEntity> contacts) {
        if (TextUtils.isEmpty(address) || contacts == null || contacts.size() == 0) {
            return;
        }

        int size = contacts.size();
        // Removes only the first contract whose contractadres matches, directly in the caller's
        // list, and returns at once, so the cached size is never used after removal.
        for (int i = 0; i < size; i++) {
            if (contacts.get(i) != null) {
                if (address.equals(contacts.get(i).contractadres)) {
                    contacts.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 计算总资产(美元价格)
     */
    public static String calculateTotalAssetValue(List<BalanceRateEntity> balanceRates) {
        if (balanceRates == null || balanceRates.size() == 0) {
            return "0";
        }

        try {
            // Adds balance times coinPrice.rate, both parsed from strings; for example balance "2"
            // at rate "3.5" adds 7.0. One unparsable entry aborts the whole sum, and the method
            // returns "0".
            double assets = 0;
            int size = balanceRates.size();
            for (int i = 0; i < size; i++) {
                BalanceRateEntity balanceRateEntity = balanceRates.get(i);
                if (balanceRateEntity != null && balanceRateEntity.balance != null && balanceRateEntity.coinPrice != null) {
                    assets += Double.parseDouble(balanceRateEntity.balance) * Double.parseDouble(balanceRateEntity.coinPrice.rate);
                }
            }

            return StringUtils.formatDecimal(assets);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 存储被用户选中的钱包数据（若用户选中的是未创建钱包，则全部置空）
     */
    public static void putSelectedWalletExtras(Context context, Intent intent, LocalBtcWalletEntity btcWallet, LocalEthWalletEntity ethWallet) {
        // The BTC wallet wins when both are given, and chainType is passed as empty in both
        // branches; when both are null nothing is written.
        if (btcWallet != null) {
            saveSelectedWallet(context, intent, btcWallet.getIconId(), btcWallet.getName(), btcWallet.getAddress(), "");
        } else if (ethWallet != null) {
            saveSelectedWallet(context, intent, ethWallet.getIconId(), ethWallet.getName(), ethWallet.getAddress(), "");
        }
    }

    /**
     * 存储被选中的钱包数据
     */
    public static void saveSelectedWallet(Context context, Intent intent, int iconId, String name, String address, String chainType) {
        LogUtils.log(TAG, "setSelectedCoinData——>" + address);

        // The new Intent aimed at TabMainActivity lives only in this method, so the caller never
        // sees it; in that case only the SpUtil writes remain.
        if (intent == null) {
            intent = new Intent(context, TabMainActivity.class);
        }

        // An empty address clears all four keys (icon 0, empty strings) in both the Intent and
        // SpUtil, whatever name and icon were passed.
        if (TextUtils.isEmpty(address)) {
            intent.putExtra("home_wallet_icon_id", 0);
            intent.putExtra("home_wallet_name", "");
            intent.putExtra("home_wallet_address", "");
            intent.putExtra("home_wallet_type", "");

            SpUtil.saveString(context, "home_wallet_name", "");
            SpUtil.saveString(context, "home_wallet_type", "");
            SpUtil.saveString(context, "home_wallet_address", "");
            SpUtil.saveInt(context, "home_wallet_icon_id", 0);

        } else {
            intent.putExtra("home_wallet_icon_id", iconId);
            intent.putExtra("home_wallet_name", name);
            intent.putExtra("home_wallet_address", address);
            intent.putExtra("home_wallet_type", chainType);

            SpUtil.saveString(context, "home_wallet_name", name);
            SpUtil.saveString(context, "home_wallet_type", chainType);
            SpUtil.saveString(context, "home_wallet_address", address);
            SpUtil.saveInt(context, "home_wallet_icon_id", iconId);
        }
    }
}
