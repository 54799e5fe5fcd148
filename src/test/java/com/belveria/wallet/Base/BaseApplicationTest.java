/*
 * Checks that a fresh onCreate restores what an earlier run stored: the session token saved
 * through AppCache and the API address saved under sp_current_api_address. It also checks that the
 * LitePal address table starts empty. ProtoBase.baseUrl and AppCache are static, so the test puts
 * both back when it ends.
 */
package com.belveria.wallet.Base;

import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.AppCacheData;
import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * A start after a run that left a session and a switched API address restores both.
     */
    @Test
    public void startRestoresSessionAndSavedApiAddress() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getAppInstance());
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "token-of-last-run";
        AppCache.getInstance().save(app);
        // Replacing the in-memory cache data means the token checked after onCreate can only come
        // from what save wrote.
        AppCache.getInstance().cacheDataRoot = new AppCacheData();
        String address = ProtoBase.BASE_URLS[1] + ProtoBase.WALLET_PATH;
        SpUtil.saveString(app, "sp_current_api_address", address);
        // Kept so the finally block can restore it; otherwise later tests in this JVM would use
        // the switched address.
        String builtIn = ProtoBase.baseUrl;
        try {
            app.onCreate();
            assertEquals("token-of-last-run", AppCache.getInstance().cacheDataRoot.userInfoDao.token);
            assertEquals(address, ProtoBase.baseUrl);
            assertTrue(LitePal.findAll(UserAddressSetInfo.class).isEmpty());
        } finally {
            ProtoBase.baseUrl = builtIn;
            AppCache.getInstance().cacheDataRoot = new AppCacheData();
        }
    }
}
