// Stand-in for token-core's MnemonicAndPath: an exported mnemonic with the path its wallet was derived on.
package org.consenlabs.tokencore.wallet.model;

public class MnemonicAndPath {

    private String mnemonic;
    private String path;

    public MnemonicAndPath(String mnemonic, String path) {
        this.mnemonic = mnemonic;
        this.path = path;
    }

    public String getMnemonic() {
        return mnemonic;
    }
}
