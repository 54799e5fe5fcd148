/*
 * Applies the language the user chose, stored in shared preferences under locale_language, to an
 * Android Context. applySavedLanguage takes a base context: on Android 7.0 and later it returns a
 * new context built from an updated configuration, and on older versions it updates the given
 * context's resources in place. setLanguage stores a new choice, and SupportedLocales turns codes
 * into Locale objects, falling back to the system locale.
 */
package com.belveria.wallet.utils.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

import java.util.Locale;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";

    /**
     * An empty saved value means no choice was made. On 7.0 and later it resolves to the system
     * locale; below 7.0, setLanguage returns without changing anything.
     */
    public static Context applySavedLanguage(Context base) {
        //获取本地储存的语言
        String savedLanguage = SpUtil.getString2(base, "locale_language", "");
        LogUtils.debug(TAG, "本地sp存储的语言是——>" + savedLanguage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 7.0 以上使用以下方法替换语言
            LogUtils.debug(TAG, "手机系统大于等于N");
            return createLocaleContext(base, savedLanguage);
        } else {
            LogUtils.debug(TAG, "手机系统小于N");
            setLanguage(base, savedLanguage);
            //低于安卓7.0的手机，返回context
            return base;
        }
    }

    /**
     * A blank language is not saved, so the previous choice stays. Any other code is saved as
     * given even when unsupported, and then the applied locale is the system one. For example, fr
     * becomes Locale.FRANCE, but es becomes the system locale.
     */
    public static void setLanguage(Context context, String language) {
        if (StringUtils.isBlank(language)) {
            LogUtils.debug(TAG, "要设置的语言为空，不进行设置，仍旧使用系统默认语言");
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = SupportedLocales.getLocale(language);
        LogUtils.debug(TAG, "获取的支持的语言是——>" + locale.getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            createLocaleContext(context, language);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            // Below 7.0 the change takes effect only once it is pushed into the Resources through
            // updateConfiguration.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        LogUtils.debug(TAG, "最终判断要使用的语言是——>" + language + "  并进行了本地sp的保存");
        SpUtil.saveString(context, "locale_language", language);
    }


    /**
     * 返回context。
     *
     * @param context        上下文
     * @param localeLanguage 要更改的语言
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String localeLanguage) {
        // Picks the target Locale. An empty code means follow the system; any other code goes
        // through getLocale, which also falls back to the system locale for unknown codes.
        Configuration configuration = context.getResources().getConfiguration();
        Locale targetLocale;
        if (TextUtils.isEmpty(localeLanguage)) {
            //如果用户默认是系统，则使用系统的默认语言进行判断
            targetLocale = SupportedLocales.getSystemLocale();
        } else {
            targetLocale = SupportedLocales.getLocale(localeLanguage);
        }
        LogUtils.debug(TAG, "最终判断要使用的语言是——>" + targetLocale.getLanguage());

        // Persists the language as given. An empty input therefore stays empty, and
        // later reads still follow the system language.
        SpUtil.saveString(context, "locale_language", localeLanguage);
        configuration.setLocale(targetLocale);
        LogUtils.debug(TAG, "createConfigurationResources 当前default语言是——>" + Locale.getDefault().getLanguage());
        // The returned context carries the new locale, and the caller must use it in place of the
        // old one for the change to show.
        return context.createConfigurationContext(configuration);
    }
}
