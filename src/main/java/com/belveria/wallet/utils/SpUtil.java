/*
 * Thin wrappers over one private SharedPreferences file named by PREF_NAME, so all keys here share
 * one namespace. Each save opens its own editor and calls commit, which writes synchronously on
 * the calling thread. The unsuffixed getters and the put overloads forward to the numbered or save
 * methods. getOrCreateUuid builds on getString2 and saveString to keep a generated identifier
 * stable across launches.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SpUtil {

    /**
     * Changing this name points every read and write at a different file, so values stored earlier
     * would no longer be found.
     */
    public final static String PREF_NAME = "tokenew";

    private static final String TAG = "SpUtil";

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        ed.commit();
    }

    public static void saveLong(Context context, String key, Long value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(key, value);
        ed.commit();
    }

    /**
     * defValue is unboxed, so it must not be null. Reading a key that was stored with another type
     * throws ClassCastException.
     */
    public static Long getLong2(Context context, String key, Long defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * Same rules as getLong2: a non-null defValue, and the key must have been stored as an int.
     */
    public static Integer getInt2(Context context, String key, Integer defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, Integer value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(key, value);
        ed.commit();
    }

    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString2(context, key, defValue);
    }

    public static void put(Context context, String key, String value) {
        saveString(context, key, value);
    }

    /**
     * put(ctx, k, "5") and put(ctx, k, 5L) store different types under the same key. The last
     * write wins, and a getter for the other type then throws.
     */
    public static void put(Context context, String key, long value) {
        saveLong(context, key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean2(context, key, defValue);
    }

    public static void resetHomeRefresh(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        // Writes false to "force_home_refresh" through saveBoolean, which opens and commits its
        // own editor.
        saveBoolean(context, "force_home_refresh", false);
        ed.commit();
    }

    /**
     * 获取设备唯一id,没有存在时新建一个id
     *
     * @param context
     * @return
     */
    public static String getOrCreateUuid(Context context) {
       // A missing key yields the empty default. When StringUtils.isBlank reports the stored value
       // blank, a random UUID is generated and committed, and later calls return that stored
       // value.
       String sharedUuid = getString2(context, "uuid", "");
       if (StringUtils.isBlank(sharedUuid)) {
           sharedUuid = UUID.randomUUID().toString();
           saveString(context, "uuid", sharedUuid);
       }
       LogUtils.log(TAG, "getIdentityUUID——>" + sharedUuid);
       return sharedUuid;
   }


}
