// Stand-in for token-core's Metadata: the descriptive data stored with a wallet or an identity.
package org.consenlabs.tokencore.wallet.model;

import java.util.ArrayList;
import java.util.List;

public class Metadata {

    /** "BITCOIN" or "ETHEREUM" (null for an identity) */
    private String chainType;
    /** "MAINNET" or "TESTNET" */
    private String network;
    private String name;
    private String passwordHint;
    /** BTC address type: "P2WPKH" (nested segwit) or "NORMAL"; null for ETH */
    private String segWit;
    /** how the wallet came: "NEW_IDENTITY", "MNEMONIC", "WIF", "PRIVATE", "KEYSTORE" */
    private String source;
    private List<String> backup = new ArrayList<>();

    public Metadata(String chainType, String network, String name, String passwordHint) {
        this(chainType, network, name, passwordHint, null);
    }

    public Metadata(String chainType, String network, String name, String passwordHint, String segWit) {
        this.chainType = chainType;
        this.network = network;
        this.name = name;
        this.passwordHint = passwordHint;
        this.segWit = segWit;
    }

    public String getChainType() {
        return chainType;
    }

    public String getNetwork() {
        return network;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }

    public String getSegWit() {
        return segWit;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getBackup() {
        return backup;
    }
}
