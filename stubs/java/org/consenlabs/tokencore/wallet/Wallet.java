// Stand-in for token-core's Wallet: one chain account (address) kept in one keystore file.
package org.consenlabs.tokencore.wallet;

import org.consenlabs.tokencore.wallet.keystore.HDMnemonicKeystore;
import org.consenlabs.tokencore.wallet.keystore.Keystore;
import org.consenlabs.tokencore.wallet.model.Metadata;

public class Wallet {

    private Keystore keystore;

    Wallet(Keystore keystore) {
        this.keystore = keystore;
    }

    public String getId() {
        return keystore.getId();
    }

    public String getAddress() {
        return keystore.getAddress();
    }

    public Metadata getMetadata() {
        return keystore.getMetadata();
    }

    public Keystore getKeystore() {
        return keystore;
    }

    /** BTC HD wallet: address of receive key 0/index of its account (0 is the wallet's own); else null. */
    public String newReceiveAddress(int index) {
        return keystore instanceof HDMnemonicKeystore ? ((HDMnemonicKeystore) keystore).receiveAddress(index) : null;
    }

    /** BTC: WIF; ETH: hex. A wrong password throws TokenException("mac_unmatch"). */
    public String exportPrivateKey(String password) {
        return keystore.exportPrivateKey(password);
    }
}
