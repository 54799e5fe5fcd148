/*
 * Two finance calls: fetching the OTC index URL and token by GET, and posting a business action
 * authorized by the fund password. Both build their URL from baseUrl and deliver a typed result
 * through the caller's ResultCallback.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseErr;
import com.belveria.wallet.dao.OTCDao;
import com.belveria.wallet.utils.HttpUtil;

public class FinanceProto extends ProtoBase {

    private final String financeInfoPath = "cloud/finance/open/getFinanceInfoOfIndex";

    String otcIndexPath = "otc/open/getOtcIndexUrlAndToken.do";

    private final String handleBusinessPath = "cloud/finance/handleBusinessByFundPwd";

    /**
     * 获取otc首页url和token
     */
    public void getOtcIndexUrlAndToken(ResultCallback<OTCDao> callback) {
        // A GET with no request object; the reply is parsed as OTCDao.
        HttpUtil.getAsyncWithCallback(baseUrl + otcIndexPath, new OtcIndexCallback(OTCDao.class, callback), false);
    }

    public void handleBusinessByFundPwd(HandleBusinessRequest params,ResultCallback<BaseErr> callBack){
        // The fund password is sent exactly as the caller passed it, under fundPwd, with
        // businessParam alongside; the result is only a BaseErr.
        HttpUtil.postAsync(baseUrl+handleBusinessPath,params,new HandleBusinessCallback(BaseErr.class,callBack));
    }

    private class OtcIndexCallback extends TypedResultAdapter<OTCDao> {

        private OtcIndexCallback(Class<OTCDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    private class HandleBusinessCallback extends TypedResultAdapter<BaseErr> {

        private HandleBusinessCallback(Class<BaseErr> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class HandleBusinessRequest extends RequestParams{
        @ProtoParam(name = "fundPwd")
        String fundPwd;

        @ProtoParam(name = "businessParam")
        String businessParam;

        public HandleBusinessRequest(String fundPwd, String businessParam) {
            this.fundPwd = fundPwd;
            this.businessParam = businessParam;
        }
    }
}
