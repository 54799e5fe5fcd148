package com.belveria.wallet.hdmodule;

import android.app.Activity;

import com.belveria.wallet.AppTest;

import com.belveria.wallet.hdmodule.activity.eth.HDEthCoinDetailActivity;
import com.belveria.wallet.hdmodule.adapter.CoinBalanceAdapter;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.BalanceRateEntity;
import com.belveria.wallet.hdmodule.http.data.entity.HomeCoinEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.RateResponse;
import com.belveria.wallet.hdmodule.wallet.HDWalletUtil;
import com.belveria.wallet.proto.CommonProto;

import org.consenlabs.tokencore.wallet.Wallet;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the ETH tests share beside HdWallets: an ETH wallet made as the create screens make it,
 * ether and tokens for an address from the stand-in's faucet (Etherscan, main network), a balance as
 * Etherscan tells it, and the coin screen that a row of the HD tab opens.
 */
final class EthWallets {

    /** USDT on the stand-in: a default token with 6 decimals. */
    static final String USDT = "0xdac17f958d2ee523a2206206994597c13d831ec7";
    static final BigInteger ETHER = BigInteger.TEN.pow(18);

    private EthWallets() {
    }

    /**
     * An ETH wallet from a new mnemonic, saved and made the home wallet as CreateEthWalletActivity
     * and CreateMnemonicActivity do it.
     */
    static LocalEthWalletEntity createEthWallet(String name) {
        Wallet wallet = HDWalletUtil.createWallet(name, HdWallets.PASSWORD, "", "eth_wallet", "P2WPKH");
        LocalEthWalletEntity entity = LocalEthWalletEntity.wrapperEthWallet(name, HdWallets.PASSWORD, wallet, 0);
        int icon = HdDataHelper.getDefaultWalletIcon("eth_wallet");
        entity.setIconId(icon);
        WalletStorage.saveWallet(HdWallets.app(), entity, true);
        HdDataHelper.saveSelectedWallet(HdWallets.app(), null, icon, name, entity.getAddress(), "ETH");
        return entity;
    }

    /** An address that nothing has used yet (the stand-in's ledger lives as long as the JVM). */
    static String newAddress() {
        byte[] address = new byte[20];
        new SecureRandom().nextBytes(address);
        return Numeric.toHexString(address);
    }

    /** The faucet sends wei to the address. */
    static void fund(String address, BigInteger wei) {
        HdWallets.get("https://api.etherscan.io/standin/eth/fund?address=" + address + "&value=" + wei);
    }

    /** The faucet sends a token's smallest units to the address. */
    static void fundToken(String address, String contract, BigInteger units) {
        HdWallets.get("https://api.etherscan.io/standin/eth/fund?address=" + address + "&value=" + units + "&contract=" + contract);
    }

    /** The address's ether in wei, as Etherscan tells it. */
    static BigInteger balance(String address) {
        String reply = HdWallets.get("https://api.etherscan.io/api?module=account&action=balance&address=" + address + "&tag=latest");
        return new BigInteger(reply.replaceAll(".*\"result\":\"(\\d+)\".*", "$1"));
    }

    /**
     * The wallet's row of a coin (ether, or the token of a contract), as the HD tab builds it from
     * the wallet backend's balances and prices (getCoinPriceInfo), tapped: the coin's screen. The
     * tab holds an ETH wallet's address in its 0x form, and names the ether row ETH.
     */
    static HDEthCoinDetailActivity openCoinRow(Activity host, LocalEthWalletEntity wallet, String coin, String contract) {
        String address = "0x" + wallet.getAddress();
        RateResponse reply = AppTest.reply(callback -> new CommonProto().getCoinPriceInfo(new CommonProto.CoinPriceRequest(address,
                contract.isEmpty() ? null : Collections.singletonList(contract)), callback));
        BalanceRateEntity balance = contract.isEmpty() ? reply.result.mainAsset : reply.result.tokenAssets.get(0);
        List<HomeCoinEntity> coins = new ArrayList<>();
        coins.add(new HomeCoinEntity(coin, balance.balance, "", address, "", contract, balance));
        new CoinBalanceAdapter(host, coins, "RMB", true).getView(0, null, null).performClick();
        HDEthCoinDetailActivity detail = AppTest.next(host, HDEthCoinDetailActivity.class);
        AppTest.waitUntil(() -> !HdWallets.rows(detail).isEmpty());
        return detail;
    }
}
