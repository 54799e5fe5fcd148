// Stand-in for token-core's BIP44Util: the BTC account paths by address type and network.
package org.consenlabs.tokencore.wallet.model;

public class BIP44Util {

    /**
     * Account path of a BTC HD wallet: BIP49 (m/49') for nested segwit "P2WPKH", else BIP44 (m/44'),
     * coin 0' on mainnet and 1' on testnet. Receive addresses lie below it at /0/index.
     */
    public static String getBTCMnemonicPath(String segWit, boolean isMainnet) {
        return ("P2WPKH".equals(segWit) ? "m/49'" : "m/44'") + (isMainnet ? "/0'" : "/1'") + "/0'";
    }
}
