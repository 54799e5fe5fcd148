// Stand-in for token-core's WalletManager: the wallets of storage.getKeystoreDir()/wallets, one JSON file each.
package org.consenlabs.tokencore.wallet;

import com.google.common.io.Files;

import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.DumpedPrivateKey;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.consenlabs.tokencore.wallet.keystore.Keystore;
import org.consenlabs.tokencore.wallet.model.BIP44Util;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.consenlabs.tokencore.wallet.model.MnemonicAndPath;
import org.consenlabs.tokencore.wallet.model.TokenException;
import org.web3j.utils.Numeric;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public class WalletManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static KeystoreStorage storage;

    /** wallets by id, as read by scanWallets and changed since */
    private static final Map<String, Wallet> wallets = new LinkedHashMap<>();

    /** Reads every keystore file of the folder; an unreadable file is left out. */
    public static synchronized void scanWallets() {
        wallets.clear();
        File[] files = walletDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".json")) continue;
                try {
                    Keystore keystore = Keystore.fromJson(Files.asCharSource(file, UTF_8).read());
                    wallets.put(keystore.getId(), new Wallet(keystore));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Identity.load(identityFile());
        storage.onWalletsScanned();
    }

    /** The wallet of the chain ("BITCOIN" or "ETHEREUM") with this address (ETH: with or without 0x), or null. */
    public static synchronized Wallet findWalletByAddress(String chainType, String address) {
        for (Wallet wallet : wallets.values()) {
            if (!chainType.equals(wallet.getMetadata().getChainType())) continue;
            boolean same = "ETHEREUM".equals(chainType)
                    ? Numeric.cleanHexPrefix(wallet.getAddress()).equalsIgnoreCase(Numeric.cleanHexPrefix(address))
                    : wallet.getAddress().equals(address);
            if (same) return wallet;
        }
        return null;
    }

    public static synchronized String exportPrivateKey(String id, String password) {
        return mustFind(id).exportPrivateKey(password);
    }

    public static synchronized MnemonicAndPath exportMnemonic(String id, String password) {
        Keystore keystore = mustFind(id).getKeystore();
        return new MnemonicAndPath(keystore.decryptMnemonic(password), keystore.getMnemonicPath());
    }

    public static synchronized String exportKeystore(String id, String password) {
        return mustFind(id).getKeystore().exportKeystore(password);
    }

    public static synchronized boolean removeWallet(String id, String password) {
        Wallet wallet = mustFind(id);
        wallet.getKeystore().decryptPrivateKey(password);
        new File(walletDir(), id + ".json").delete();
        wallets.remove(id);
        return true;
    }

    /** BTC: a WIF of the metadata's network; ETH: 64 hex digits, with or without 0x. */
    public static synchronized Wallet importWalletFromPrivateKey(Metadata metadata, String privateKey, String password, boolean overwrite) {
        BigInteger key;
        if ("BITCOIN".equals(metadata.getChainType())) {
            try {
                key = DumpedPrivateKey.fromBase58("MAINNET".equals(metadata.getNetwork())
                        ? MainNetParams.get() : TestNet3Params.get(), privateKey.trim()).getKey().getPrivKey();
            } catch (AddressFormatException e) {
                throw new TokenException("wif_invalid");
            }
        } else {
            String hex = Numeric.cleanHexPrefix(privateKey.trim());
            // same error key as a bad WIF: the screens show it as "private key format error"
            if (!hex.matches("[0-9a-fA-F]{64}")) throw new TokenException("wif_invalid");
            key = new BigInteger(hex, 16);
        }
        return add(Keystore.fromPrivateKey(metadata, key, password), overwrite);
    }

    public static synchronized Wallet importWalletFromMnemonic(Metadata metadata, String mnemonic, String path, String password, boolean overwrite) {
        return add(Keystore.fromMnemonic(metadata, mnemonic, path, password), overwrite);
    }

    public static synchronized Wallet importWalletFromKeystore(Metadata metadata, String keystoreJson, String password, boolean overwrite) {
        return add(Keystore.fromKeystoreJson(metadata, keystoreJson, password), overwrite);
    }

    /** Moves a BTC wallet to the other address type ("P2WPKH" or "NORMAL"); it keeps its id. */
    public static synchronized Wallet switchBTCWalletMode(String id, String password, String segWit) {
        Keystore keystore = mustFind(id).getKeystore();
        Metadata old = keystore.getMetadata();
        Metadata metadata = new Metadata(old.getChainType(), old.getNetwork(), old.getName(), old.getPasswordHint(), segWit);
        metadata.setSource(old.getSource());
        String path = BIP44Util.getBTCMnemonicPath(segWit, "MAINNET".equals(old.getNetwork()));
        return put(keystore.rebuild(metadata, path, password, password));
    }

    public static synchronized void changePassword(String id, String oldPassword, String newPassword) {
        Keystore keystore = mustFind(id).getKeystore();
        put(keystore.rebuild(keystore.getMetadata(), keystore.getMnemonicPath(), oldPassword, newPassword));
    }

    static synchronized Wallet get(String id) {
        return wallets.get(id);
    }

    static File identityFile() {
        return new File(storage.getKeystoreDir(), "identity.json");
    }

    private static File walletDir() {
        return new File(storage.getKeystoreDir(), "wallets");
    }

    private static Wallet mustFind(String id) {
        Wallet wallet = wallets.get(id);
        if (wallet == null) throw new TokenException("wallet_not_found");
        return wallet;
    }

    /** A wallet at an address that already has one replaces it under its id when overwrite is set. */
    private static Wallet add(Keystore keystore, boolean overwrite) {
        Wallet existing = findWalletByAddress(keystore.getMetadata().getChainType(), keystore.getAddress());
        if (existing != null) {
            if (!overwrite) throw new TokenException("address_already_exist");
            keystore.setId(existing.getId());
        }
        return put(keystore);
    }

    private static Wallet put(Keystore keystore) {
        File dir = walletDir();
        dir.mkdirs();
        try {
            Files.asCharSink(new File(dir, keystore.getId() + ".json"), UTF_8).write(keystore.toJson());
        } catch (IOException e) {
            throw new TokenException(e.getMessage());
        }
        Wallet wallet = new Wallet(keystore);
        wallets.put(keystore.getId(), wallet);
        return wallet;
    }
}
