// Stand-in for token-core's TokenException: its message is an error key the screens translate.
package org.consenlabs.tokencore.wallet.model;

public class TokenException extends RuntimeException {

    public TokenException(String message) {
        super(message);
    }
}
