/*
 * Holds the application's name, tag and code as shared static string constants.
 */
package com.belveria.wallet.Base;

public class AppConstants {
	public static final String APP_NAME = "pet";
	public static final String APP_TAG = "PET";
	public static final String APP_CODE = "97";
}
