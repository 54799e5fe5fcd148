/*
 * Defines the language codes that act as keys in SupportedLocales and as the value saved under
 * locale_language.
 */
package com.belveria.wallet.utils.locale;

/**
 * Codes are compared exactly, so the lower-case spelling zh-hant matters; any other spelling falls
 * back to the system locale.
 */
public class LanguageCodes {
    /**
     * 英文
     */
    public static final String ENGLISH = "en";

    /**
     * 简体中文
     */
    public static final String CHINESE_SIMPLIFIED = "zh";



    /**
     * 繁体中文
     */
    public static final String CHINESE_TRADITIONAL = "zh-hant";

    /**
     * 法语
     */
    public static final String FRENCH = "fr";

    /**
     * 德语
     */
    public static final String GERMAN = "de";

    /**
     * 意大利语
     */
    public static final String ITALIAN = "it";

    /**
     * 日语
     */
    public static final String JAPANESE = "ja";

    /**
     * 韩语
     */
    public static final String KOREAN = "ko";
}
