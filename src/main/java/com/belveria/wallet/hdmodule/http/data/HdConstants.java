/*
 * Shared numeric constant for the HD wallet module's data package.
 */
package com.belveria.wallet.hdmodule.http.data;

public class HdConstants {

    public static final int WALLET_DEFAULT_TYPE = 12;
}
