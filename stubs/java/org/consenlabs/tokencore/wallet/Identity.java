// Stand-in for token-core's Identity: a new mnemonic's ETH wallet (first) and BTC wallet (second).
package org.consenlabs.tokencore.wallet;

import com.google.common.io.Files;
import com.google.gson.Gson;

import org.consenlabs.tokencore.wallet.keystore.Keystore;
import org.consenlabs.tokencore.wallet.model.BIP44Util;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.consenlabs.tokencore.wallet.model.TokenException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Identity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static Identity currentIdentity;

    private Metadata metadata;
    private List<String> walletIds = new ArrayList<>();

    private Identity(Metadata metadata) {
        this.metadata = metadata;
    }

    public static Identity getCurrentIdentity() {
        return currentIdentity;
    }

    /** A new identity (it becomes the current one) with an ETH wallet (m/44'/60'/0'/0/0) and a BTC wallet. */
    public static Identity createIdentity(String name, String password, String passwordHint, String network, String segWit) {
        synchronized (WalletManager.class) {
            String mnemonic = Keystore.newMnemonic();
            Identity identity = new Identity(new Metadata(null, network, name, passwordHint, segWit));
            Metadata eth = new Metadata("ETHEREUM", network, name, passwordHint);
            eth.setSource("NEW_IDENTITY");
            identity.walletIds.add(WalletManager.importWalletFromMnemonic(eth, mnemonic, "m/44'/60'/0'/0/0", password, true).getId());
            Metadata btc = new Metadata("BITCOIN", network, name, passwordHint, segWit);
            btc.setSource("NEW_IDENTITY");
            String path = BIP44Util.getBTCMnemonicPath(segWit, "MAINNET".equals(network));
            identity.walletIds.add(WalletManager.importWalletFromMnemonic(btc, mnemonic, path, password, true).getId());
            try {
                Files.asCharSink(WalletManager.identityFile(), UTF_8).write(new Gson().toJson(identity));
            } catch (IOException e) {
                throw new TokenException(e.getMessage());
            }
            currentIdentity = identity;
            return identity;
        }
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** Its wallets that still exist, in the order ETH, BTC. */
    public List<Wallet> getWallets() {
        List<Wallet> wallets = new ArrayList<>();
        for (String id : walletIds) {
            Wallet wallet = WalletManager.get(id);
            if (wallet != null) wallets.add(wallet);
        }
        return wallets;
    }

    static void load(File file) {
        currentIdentity = null;
        if (!file.exists()) return;
        try {
            currentIdentity = new Gson().fromJson(Files.asCharSource(file, UTF_8).read(), Identity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
