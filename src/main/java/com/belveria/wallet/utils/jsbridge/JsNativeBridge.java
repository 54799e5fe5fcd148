/*
 * Declares an empty class with no fields or methods.
 */
package com.belveria.wallet.utils.jsbridge;

public class JsNativeBridge {

}
