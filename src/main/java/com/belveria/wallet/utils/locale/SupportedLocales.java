/*
 * Maps the app's language codes to Locale objects and reads the user's saved language. getLocale
 * and getSavedLanguage fall back to getSystemLocale when a code is unknown or nothing is saved.
 * LanguageUtil uses getLocale to build the configuration it applies.
 */
package com.belveria.wallet.utils.locale;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SupportedLocales {
    private final static String TAG = "SupportLanguageUtil";
    /**
     * Eight codes map to fixed locales that include a country, for example en to Locale.US.
     * Lookups use exact, case-sensitive strings.
     */
    private static Map<String, Locale> localeMap = new HashMap<String, Locale>(7) {
        {
            put(LanguageCodes.CHINESE_SIMPLIFIED, Locale.SIMPLIFIED_CHINESE);
            put(LanguageCodes.ENGLISH, Locale.US);
            put(LanguageCodes.CHINESE_TRADITIONAL, Locale.TRADITIONAL_CHINESE);
            put(LanguageCodes.FRENCH, Locale.FRANCE);
            put(LanguageCodes.GERMAN, Locale.GERMANY);
            put(LanguageCodes.ITALIAN, Locale.ITALY);
            put(LanguageCodes.JAPANESE, Locale.JAPAN);
            put(LanguageCodes.KOREAN, Locale.KOREA);
        }
    };

    public static boolean isSupported(String locale) {
        return localeMap.containsKey(locale);
    }

    /**
     * A null, blank or unknown code returns the system locale rather than null, since the map has
     * no such key.
     */
    public static Locale getLocale(String localeString) {
        if (isSupported(localeString)) {
            LogUtils.debug(TAG, "是支持的语言");
            return localeMap.get(localeString);
        } else {
            return getSystemLocale();
        }
    }

    /**
     * Returns the saved code, or the system locale's bare language when nothing is saved. That
     * fallback may be a code outside the map, such as es, and a Traditional Chinese system gives
     * zh, not zh-hant.
     */
    public static String getSavedLanguage(Context context) {
        if (context == null) {
            return "";
        }
        //获取本地储存的语言
        String savedLanguage = SpUtil.getString2(context, "locale_language", "");
        if (StringUtils.isBlank(savedLanguage)) {
            Locale locale = getSystemLocale();
            if (locale != null) {
                if (StringUtils.isNotBlank(locale.getLanguage())) {
                    return locale.getLanguage();
                } else {
                    return "";
                }
            }
            return "";
        }
        return savedLanguage;
    }

    /**
     * With nothing saved and a system locale of en_GB, getSavedLanguage returns en, so this
     * returns true.
     */
    public static boolean isEnglish(Context context) {
        if (context == null) {
            return false;
        }
        String currentLanguage = getSavedLanguage(context);
        if (currentLanguage.equals(LanguageCodes.ENGLISH)) {
            return true;
        }
        return false;
    }



    public static Locale getSystemLocale() {
        LogUtils.debug(TAG, "获取系统首选语言");
        Locale locale;
        // From 7.0 on, the first list entry that has both a language and a country wins, otherwise
        // the first entry. For example, the list [en, fr-FR] gives fr-FR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);

            for (int i = 0; i < LocaleList.getDefault().size(); i++) {
                if (StringUtils.isNotBlank(LocaleList.getDefault().get(i).getLanguage()) && StringUtils.isNotBlank(LocaleList.getDefault().get(i).getCountry())) {
                    locale = LocaleList.getDefault().get(i);
                    break;
                }
            }
            LogUtils.debug(TAG, "系统首选语言是——>" + locale.getLanguage() + "  " + locale.getCountry());
            return locale;
        } else {
            locale = Locale.getDefault();
            return locale;
        }
    }
}
