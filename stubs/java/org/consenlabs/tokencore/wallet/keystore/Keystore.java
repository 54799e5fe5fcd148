// Stand-in for token-core's keystore: a wallet's key (web3j V3 crypto), metadata and encrypted mnemonic.
package org.consenlabs.tokencore.wallet.keystore;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Joiner;
import com.google.gson.Gson;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Utils;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.HDUtils;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.params.TestNet3Params;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.consenlabs.tokencore.wallet.model.TokenException;
import org.spongycastle.crypto.generators.SCrypt;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;
import org.web3j.utils.Numeric;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Keystore {

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** V3 crypto of the wallet's key; its id is the wallet id, its address the wallet address */
    protected WalletFile walletFile;
    protected Metadata metadata;
    /** derivation path and AES-128-CTR encrypted mnemonic (hex), null unless made from a mnemonic */
    protected String mnemonicPath;
    protected String mnemonicIv;
    protected String encMnemonic;

    protected Keystore(WalletFile walletFile, Metadata metadata) {
        this.walletFile = walletFile;
        this.metadata = metadata;
    }

    // ---- creation -------------------------------------------------------------------------------

    /** A new random 12-word English mnemonic. */
    public static String newMnemonic() {
        byte[] entropy = new byte[16];
        new SecureRandom().nextBytes(entropy);
        try {
            return Joiner.on(" ").join(mnemonicCode().toMnemonic(entropy));
        } catch (MnemonicException e) {
            throw new TokenException(e.getMessage());
        }
    }

    /**
     * Derives the wallet on the path from the mnemonic's BIP39 seed. BTC: the path is the account, the
     * wallet's key is its first receive key (path/0/0) and the account xpub is kept for receive addresses.
     * ETH: the key is the one at the path.
     */
    public static Keystore fromMnemonic(Metadata metadata, String mnemonic, String path, String password) {
        List<String> words = Arrays.asList(mnemonic.trim().split("\\s+"));
        try {
            mnemonicCode().check(words);
        } catch (MnemonicException.MnemonicLengthException e) {
            throw new TokenException("mnemonic_length_invalid");
        } catch (MnemonicException e) {
            throw new TokenException("mnemonic_word_invalid");
        }
        // bitcoinj's parser wants "M/44H/0H/0H" for m/44'/0'/0'
        DeterministicKey key = HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(words, ""));
        for (ChildNumber child : HDUtils.parsePath(path.toUpperCase().replace('\'', 'H'))) {
            key = HDKeyDerivation.deriveChildKey(key, child);
        }
        Keystore keystore;
        if (isBitcoin(metadata)) {
            String xpub = key.serializePubB58(btcParams(metadata));
            key = HDKeyDerivation.deriveChildKey(HDKeyDerivation.deriveChildKey(key, 0), 0);
            keystore = new HDMnemonicKeystore(encrypt(metadata, key.getPrivKey(), password), metadata, xpub);
        } else {
            keystore = new Keystore(encrypt(metadata, key.getPrivKey(), password), metadata);
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        keystore.mnemonicPath = path;
        keystore.mnemonicIv = Numeric.toHexStringNoPrefix(iv);
        keystore.encMnemonic = Numeric.toHexStringNoPrefix(
                keystore.mnemonicCipher(password, iv, Joiner.on(" ").join(words).getBytes(UTF_8)));
        return keystore;
    }

    public static Keystore fromPrivateKey(Metadata metadata, BigInteger privateKey, String password) {
        return new Keystore(encrypt(metadata, privateKey, password), metadata);
    }

    /** An ETH wallet from a V3 keystore JSON and its password (stored again under the same password). */
    public static Keystore fromKeystoreJson(Metadata metadata, String json, String password) {
        WalletFile walletFile;
        try {
            walletFile = MAPPER.readValue(json, WalletFile.class);
        } catch (Exception e) {
            throw new TokenException("keystore_invalid");
        }
        return fromPrivateKey(metadata, decrypt(walletFile, password), password);
    }

    /** The same wallet (same id) re-encrypted, and for a mnemonic wallet re-derived on the path. */
    public Keystore rebuild(Metadata metadata, String path, String password, String newPassword) {
        Keystore keystore = mnemonicPath == null
                ? fromPrivateKey(metadata, decryptPrivateKey(password), newPassword)
                : fromMnemonic(metadata, decryptMnemonic(password), path, newPassword);
        keystore.setId(getId());
        return keystore;
    }

    // ---- use ------------------------------------------------------------------------------------

    public String getId() {
        return walletFile.getId();
    }

    public void setId(String id) {
        walletFile.setId(id);
    }

    public String getAddress() {
        return walletFile.getAddress();
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getMnemonicPath() {
        return mnemonicPath;
    }

    /** Throws TokenException("mac_unmatch") for a wrong password. */
    public BigInteger decryptPrivateKey(String password) {
        return decrypt(walletFile, password);
    }

    /** BTC: WIF of the wallet's key on its network; ETH: 64 hex digits. */
    public String exportPrivateKey(String password) {
        BigInteger privateKey = decryptPrivateKey(password);
        if (isBitcoin(metadata)) {
            return ECKey.fromPrivate(privateKey).getPrivateKeyAsWiF(btcParams(metadata));
        }
        return Numeric.toHexStringNoPrefixZeroPadded(privateKey, 64);
    }

    public String decryptMnemonic(String password) {
        if (encMnemonic == null) {
            throw new TokenException("not_mnemonic_wallet");
        }
        decryptPrivateKey(password);
        return new String(mnemonicCipher(password, Numeric.hexStringToByteArray(mnemonicIv),
                Numeric.hexStringToByteArray(encMnemonic)), UTF_8);
    }

    /** The standard V3 keystore JSON of the wallet's key. */
    public String exportKeystore(String password) {
        decryptPrivateKey(password);
        try {
            return MAPPER.writeValueAsString(walletFile);
        } catch (IOException e) {
            throw new TokenException(e.getMessage());
        }
    }

    // ---- file format: the V3 JSON plus "metadata", and "mnemonicPath"/"mnemonicIv"/"encMnemonic"/"xpub" --

    public String toJson() throws IOException {
        ObjectNode node = MAPPER.valueToTree(walletFile);
        node.set("metadata", MAPPER.readTree(new Gson().toJson(metadata)));
        if (mnemonicPath != null) {
            node.put("mnemonicPath", mnemonicPath);
            node.put("mnemonicIv", mnemonicIv);
            node.put("encMnemonic", encMnemonic);
        }
        if (this instanceof HDMnemonicKeystore) {
            node.put("xpub", ((HDMnemonicKeystore) this).getXpub());
        }
        return MAPPER.writeValueAsString(node);
    }

    public static Keystore fromJson(String json) throws IOException {
        JsonNode node = MAPPER.readTree(json);
        WalletFile walletFile = MAPPER.treeToValue(node, WalletFile.class);
        Metadata metadata = new Gson().fromJson(node.get("metadata").toString(), Metadata.class);
        Keystore keystore = node.has("xpub")
                ? new HDMnemonicKeystore(walletFile, metadata, node.get("xpub").asText())
                : new Keystore(walletFile, metadata);
        if (node.has("mnemonicPath")) {
            keystore.mnemonicPath = node.get("mnemonicPath").asText();
            keystore.mnemonicIv = node.get("mnemonicIv").asText();
            keystore.encMnemonic = node.get("encMnemonic").asText();
        }
        return keystore;
    }

    // ---- helpers --------------------------------------------------------------------------------

    static boolean isBitcoin(Metadata metadata) {
        return "BITCOIN".equals(metadata.getChainType());
    }

    static NetworkParameters btcParams(Metadata metadata) {
        return "MAINNET".equals(metadata.getNetwork()) ? MainNetParams.get() : TestNet3Params.get();
    }

    /**
     * P2PKH address of the key, or for "P2WPKH" the nested segwit address: P2SH of the redeem script
     * OP_0 PUSH20 HASH160(compressed public key), i.e. base58check(p2sh version, HASH160(0x0014 || hash)).
     */
    static String btcAddress(Metadata metadata, ECKey key) {
        NetworkParameters params = btcParams(metadata);
        if (!"P2WPKH".equals(metadata.getSegWit())) {
            return key.toAddress(params).toBase58();
        }
        byte[] redeemScript = new byte[22];
        redeemScript[1] = 0x14;
        System.arraycopy(key.getPubKeyHash(), 0, redeemScript, 2, 20);
        return Address.fromP2SHHash(params, Utils.sha256hash160(redeemScript)).toBase58();
    }

    /** web3j V3 crypto (light scrypt) of the key, with the chain's address (ETH: lower-case hex, no 0x). */
    private static WalletFile encrypt(Metadata metadata, BigInteger privateKey, String password) {
        try {
            WalletFile walletFile = Wallet.createLight(password, ECKeyPair.create(privateKey));
            walletFile.setAddress(isBitcoin(metadata)
                    ? btcAddress(metadata, ECKey.fromPrivate(privateKey))
                    : Keys.getAddress(ECKeyPair.create(privateKey)));
            return walletFile;
        } catch (CipherException e) {
            throw new TokenException(e.getMessage());
        }
    }

    private static BigInteger decrypt(WalletFile walletFile, String password) {
        try {
            return Wallet.decrypt(password, walletFile).getPrivateKey();
        } catch (CipherException e) {
            throw new TokenException("mac_unmatch");
        }
    }

    /** AES-128-CTR (its own inverse) under the key scrypt derives from the password with the V3 kdf params. */
    private byte[] mnemonicCipher(String password, byte[] iv, byte[] input) {
        WalletFile.ScryptKdfParams kdf = (WalletFile.ScryptKdfParams) walletFile.getCrypto().getKdfparams();
        byte[] key = SCrypt.generate(password.getBytes(UTF_8), Numeric.hexStringToByteArray(kdf.getSalt()),
                kdf.getN(), kdf.getR(), kdf.getP(), kdf.getDklen());
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new TokenException(e.getMessage());
        }
    }

    private static MnemonicCode mnemonicCode() {
        try {
            return MnemonicCode.INSTANCE != null ? MnemonicCode.INSTANCE : new MnemonicCode();
        } catch (IOException e) {
            throw new TokenException(e.getMessage());
        }
    }
}
