/*
 * Reads the SIM serial number through the TelephonyManager fetched once in the constructor; a
 * missing service or a denied permission yields null instead of an exception.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 读取SIM卡信息（需要 READ_PHONE_STATE 权限）
 **/
public class SimCardInfoTool {

    private static final String TAG = "SimCardInfoTool";

    private final TelephonyManager telephonyManager;

    public SimCardInfoTool(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * SIM卡的ICCID，没有SIM卡或无权读取时为 null
     */
    public String getIccId() {
        if (telephonyManager == null) {
            return null;
        }
        try {
            return telephonyManager.getSimSerialNumber();
        } catch (SecurityException e) {
            LogUtils.log(TAG, "getIccId 无权读取——>" + e.getMessage());
            return null;
        }
    }

}
