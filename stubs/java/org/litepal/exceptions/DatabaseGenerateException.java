// Stand-in for LitePal 3.x's DatabaseGenerateException (org.litepal), which the registry doesn't serve.
package org.litepal.exceptions;

/**
 * Thrown when the database or a table can't be opened or created. Unchecked, as in LitePal.
 */
public class DatabaseGenerateException extends RuntimeException {

    public DatabaseGenerateException(String message, Throwable cause) {
        super(message, cause);
    }
}
