// Stand-in for token-core's TxSignResult: the raw hex of a signed transaction.
package org.consenlabs.tokencore.wallet.transaction;

public class TxSignResult {

    private String signedTx;

    public TxSignResult(String signedTx) {
        this.signedTx = signedTx;
    }

    public String getSignedTx() {
        return signedTx;
    }
}
