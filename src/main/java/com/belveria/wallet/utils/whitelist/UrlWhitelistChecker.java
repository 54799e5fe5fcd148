/*
 * Decides whether a web URL may read wallet data by matching it against a list of permitted
 * prefixes. isUrlPermitted accepts only strings starting with "http", strips the scheme and any
 * user-info part, and then tries each non-blank entry through matchesEntry. The list comes from
 * BaseApplication.pendingTokens, a static cache shared with the rest of the app, which
 * getPermittedUrls fills from LitePalHelper whenever it is null or empty.
 */
package com.belveria.wallet.utils.whitelist;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.google.gson.Gson;

import java.util.List;

/**
 * @description  url白名单判断
 **/
public class UrlWhitelistChecker {
    public static String TAG="WebViewHelper";
    /**
     * <p>判断url是否属于白名单之内的，是的话允许获取对应钱包的变量</p>
     * @param url 需要判断的url
     * @return 是否属于白名单之内
     */
    public static boolean isUrlPermitted(String url) {
        LogUtils.debug(TAG,"judgeUrlIsPermittedForGettingToken "+url);
        if (!StringUtils.isBlank(url) && url.startsWith("http")) {
            List<String> permittedWebUrl = getPermittedUrls();
            if (permittedWebUrl != null && permittedWebUrl.size() != 0) {
                LogUtils.debug(TAG,"白名单——>"+new Gson().toJson(permittedWebUrl));
                if (url.startsWith("http://")) {
                    url = url.substring(7);
                } else if (url.startsWith("https://")) {
                    url = url.substring(8);
                }
                url = stripUserInfo(url);
                if (url == null || url.length() == 0) {
                    return false;
                }
                for (int index = 0; index < permittedWebUrl.size(); index++) {
                    if (StringUtils.isNotBlank(permittedWebUrl.get(index)) && matchesEntry(url, permittedWebUrl.get(index))) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static String stripUserInfo(String url) {
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        int at = url.substring(0, end).lastIndexOf('@');
        return at >= 0 ? url.substring(at + 1) : url;
    }

    /**
     * A host-only entry must end at a boundary character. For example, entry "ex.com" matches
     * "ex.com", "ex.com:8080" and "ex.com/a", but not "ex.com.other.net". An entry that contains
     * '/' matches as a plain prefix.
     */
    private static boolean matchesEntry(String url, String entry) {
        if (!url.startsWith(entry)) {
            return false;
        }
        if (url.length() == entry.length() || entry.indexOf('/') >= 0) {
            return true;
        }
        return "/:?#".indexOf(url.charAt(entry.length())) >= 0;
    }

    /**
     * @Description: 获取所有可以通过白名单的Site
     */
    private static List<String> getPermittedUrls() {
        LogUtils.debug(TAG,"returnAllPermittedUrls");
        // An empty cached list counts as not loaded, so it triggers a fresh database read on each
        // call until one returns entries.
        if (BaseApplication.pendingTokens != null&&BaseApplication.pendingTokens.size()>0) {
            return BaseApplication.pendingTokens;
        }else {
            BaseApplication.pendingTokens = LitePalHelper.getPermitUrls();
            return BaseApplication.pendingTokens;
        }
    }


}
