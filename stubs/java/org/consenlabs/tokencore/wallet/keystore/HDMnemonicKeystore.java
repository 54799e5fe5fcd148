// Stand-in for token-core's HDMnemonicKeystore: a BTC HD account from a mnemonic, with its account xpub.
package org.consenlabs.tokencore.wallet.keystore;

import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.consenlabs.tokencore.wallet.model.Metadata;
import org.web3j.crypto.WalletFile;

public class HDMnemonicKeystore extends Keystore {

    private String xpub;

    HDMnemonicKeystore(WalletFile walletFile, Metadata metadata, String xpub) {
        super(walletFile, metadata);
        this.xpub = xpub;
    }

    public String getXpub() {
        return xpub;
    }

    /** The address of the account's receive key 0/index, derived from the xpub (no password needed). */
    public String receiveAddress(int index) {
        DeterministicKey account = DeterministicKey.deserializeB58(xpub, btcParams(metadata));
        return btcAddress(metadata, HDKeyDerivation.deriveChildKey(HDKeyDerivation.deriveChildKey(account, 0), index));
    }
}
