// Stand-in for token-core's KeystoreStorage: tells WalletManager where the keystore files live.
package org.consenlabs.tokencore.wallet;

import java.io.File;

public interface KeystoreStorage {

    File getKeystoreDir();

    /** Called when the wallets of a store have changed; nothing to do by default. */
    default void onWalletsChanged() {
    }

    /** Called when scanWallets has read the keystore folder; nothing to do by default. */
    default void onWalletsScanned() {
    }
}
