// Stand-in for LitePal 3.x's LitePalSupportException (org.litepal), which the registry doesn't serve.
package org.litepal.exceptions;

/**
 * Thrown when an entity can't be read, written or built. Unchecked, as in LitePal.
 */
public class LitePalSupportException extends RuntimeException {

    public LitePalSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
