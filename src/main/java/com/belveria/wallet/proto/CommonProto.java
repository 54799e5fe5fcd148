/*
 * Sends the wallet's general server calls: risk checks, version lookup, file upload, coin and
 * country lists, banners, notices, app config, ping, gas price, coin prices and a BTC rate lookup.
 * Each public method joins a path with baseUrl from ProtoBase, or uses a fixed host, and hands the
 * request object to HttpUtil. It also passes a small callback that names the result class. Request
 * objects extend RequestParams and tag their fields with @ProtoParam keys; several are empty
 * because the call needs no inputs. Results arrive asynchronously through the caller's
 * ResultCallback, so no method returns data directly.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.AliCheckResultDao;
import com.belveria.wallet.dao.AppConfigDao;
import com.belveria.wallet.dao.BannerListDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CoinInfoListDao;
import com.belveria.wallet.dao.CountryRegionListDao;
import com.belveria.wallet.dao.NewVersionDao;
import com.belveria.wallet.dao.NoticeListDao;
import com.belveria.wallet.dao.UploadFileDao;
import com.belveria.wallet.hdmodule.http.data.entity.GasPriceEntity;
import com.belveria.wallet.hdmodule.http.data.entity.PriceListResponse;
import com.belveria.wallet.hdmodule.http.data.entity.RateResponse;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.LogUtils;

import java.io.File;
import java.util.List;

public class CommonProto extends ProtoBase {
    /**
     * Log tag, used only by the upload-node message in uploadFile.
     */
    private String tag = "PublicProto";

    /**
     * Relative endpoint paths, each appended to baseUrl by plain string concatenation, so every
     * path is joined exactly as written.
     */
    private final String checkRiskPath = "user/open/checkRisk.do";
    private final String lastVersionPath = "user/open/getLastVersion.do";
    private final String uploadFilePath = "user/uploadFile.do";
    private final String coinInfoListPath = "coin/open/getCoinInfoList.do";
    private final String phonePrefixPath = "user/open/getPhonePrefix.do";
    private final String bannersPath = "/info/open/getBanners.do";
    private final String noticeListPath = "/notice/open/noticeList.do";
    private final String configPath = "/info/open/getConfig.do";
    private final String gasPriceBySpeedPath = "wallet/open/getGasPriceBySpeed.do";
    private final String coinPriceInfoPath = "wallet/open/getCoinPriceInfo.do";
    private final String rateByCoinIdPath = "open/getRateByCoinId.do";
    private final String descriptionInfoPath = "app/open/getDescriptionInfo";

    /**
     * 风险检测
     */
    public void checkRisk(CheckRiskRequest params, ResultCallback<AliCheckResultDao> callback) {
        // Posts the session id, signature, token and scene held by CheckRiskRequest and delivers
        // the parsed AliCheckResultDao to callback.
        HttpUtil.postAsync(baseUrl + checkRiskPath, params, new CheckRiskCallback(AliCheckResultDao.class, callback));
    }

    /**
     * 获取最新版本信息
     */
    public void getLastVersion(LastVersionRequest params, ResultCallback<NewVersionDao> callback) {
        HttpUtil.postAsync(baseUrl + lastVersionPath, params, new LastVersionCallback(NewVersionDao.class, callback));
    }

    /**
     * 上传文件
     */
    public void uploadFile(UploadFileRequest params, String fileKey, boolean isNeedToShanghai, ResultCallback<UploadFileDao> callback) {
        // Defaults to baseUrl plus the upload path; when isNeedToShanghai is true a fixed upload
        // host replaces it and baseUrl is ignored.
        String url = baseUrl + uploadFilePath;
        if (isNeedToShanghai) {
            LogUtils.log(tag, "最后选择上海节点进行图片上传");
            url = "https://upload.wallet.example:8084/wallet/util/open/uploadFile.do";
        }
        // fileKey goes to HttpUtil alongside the request, whose files field holds the File given
        // to UploadFileRequest.
        HttpUtil.uploadFileAsync(url, params, fileKey, new UploadFileCallback(UploadFileDao.class, callback));
    }

    /**
     * 获取所有币种信息
     */
    public void getCoinInfoList(CoinInfoListRequest params, String key, ResultCallback<CoinInfoListDao> callback) {
        // Goes through uploadFileAsync, the helper uploadFile also uses, with key in the fileKey
        // position, not through postAsync like the other list calls.
        HttpUtil.uploadFileAsync(baseUrl + coinInfoListPath, params, key, new CoinInfoListCallback(CoinInfoListDao.class, callback));
    }

    /**
     * 获取国家列表
     */
    public void getPhonePrefix(PhonePrefixRequest params, ResultCallback<CountryRegionListDao> callback) {
        HttpUtil.postAsync(baseUrl + phonePrefixPath, params, new PhonePrefixCallback(CountryRegionListDao.class, callback));
    }

    /**
     * 获取banner列表
     */
    public void getBanners(BannerRequest params, ResultCallback<BannerListDao> callback) {
        HttpUtil.postAsync(baseUrl + bannersPath, params, new BannersCallback(BannerListDao.class, callback));
    }

    /**
     * 获取公告列表
     */
    public void getNoticeList(NoticeListRequest params, ResultCallback<NoticeListDao> callback) {
        HttpUtil.postAsync(baseUrl + noticeListPath, params, new NoticeListCallback(NoticeListDao.class, callback));
    }

    /**
     * http的ping请求
     */
    public void pingHttp(PingHttpRequest params, ResultCallback<BaseDao> callback) {
        // Targets a fixed host over plain HTTP instead of baseUrl; pingHttps below hits the same
        // path over HTTPS, so each scheme can be probed separately.
        HttpUtil.postAsync("http://ping.exchange.example/wallet/util/open/ping.do", params, new PingHttpCallback(BaseDao.class, callback));
    }

    /**
     * https的ping请求
     */
    public void pingHttps(PingHttpsRequest params, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync("https://ping.exchange.example/wallet/util/open/ping.do", params, new PingHttpsCallback(BaseDao.class, callback));
    }

    /**
     * 获取App配置信息
     */
    public void getConfig(ConfigRequest params, ResultCallback<AppConfigDao> callback) {
        HttpUtil.postAsync(baseUrl + configPath, params, new AppConfigCallback(AppConfigDao.class, callback));
    }

    public void getGasPriceBySpeed(ResultCallback<GasPriceEntity> callback) {
        // No caller input is needed, so a fresh empty RequestParams is posted.
        HttpUtil.postAsync(baseUrl + gasPriceBySpeedPath, new RequestParams(), new GasPriceCallback(GasPriceEntity.class, callback));
    }

    /**
     * 根据地址查询币种信息
     */
    public void getCoinPriceInfo(CoinPriceRequest params, ResultCallback<RateResponse> callback) {
        // Posts a wallet address plus the comma-joined contract addresses built by
        // CoinPriceRequest; the reply is parsed as RateResponse.
        HttpUtil.postAsync(baseUrl + coinPriceInfoPath, params, new CoinPriceCallback(RateResponse.class, callback));
    }

    /**
     * Sends walletAddr and contractAddr; the contract list is flattened to one comma-separated
     * string when the request is built.
     */
    public static class CoinPriceRequest extends RequestParams {
        @ProtoParam(name = "walletAddr")
        String walletAddress;
        @ProtoParam(name = "contractAddr")
        String contractAddress;

        public CoinPriceRequest(String walletAddress, List<String> contractAddress) {
            this.walletAddress = walletAddress;
            StringBuilder sb = new StringBuilder("");
            // A null list leaves the builder empty, so contractAddr becomes an empty string; an
            // empty list gives the same result.
            if (contractAddress != null) {
                for (int i = 0; i < contractAddress.size(); i++) {
                    // Null entries are skipped. Example: ["a", null, "b"] appends "a" at i 0,
                    // nothing at i 1, then ",b", giving "a,b". A null first entry adds nothing,
                    // but later entries still get their leading comma, so [null, "b"] yields ",b".
                    if (i == 0) {
                        if (contractAddress.get(i) != null) {
                            sb.append(contractAddress.get(i));
                        }
                    } else {
                        if (contractAddress.get(i) != null) {
                            sb.append(",");
                            sb.append(contractAddress.get(i));
                        }
                    }
                }
            }
            this.contractAddress = sb.toString();
        }
    }

    public void getRateByCoinId(ResultCallback<PriceListResponse> callback) {
        // Fixed host with the query pinned to coinId=BTC, so baseUrl is not involved and the coin
        // is always BTC.
        String url = "https://rates.service.example/wallet/ptn/util/open/getRateByCoinId.do?coinId=BTC";
        // A GET with no request body; the reply reaches RateCallback as PriceListResponse.
        HttpUtil.getAsyncWithCallback(url, new RateCallback(PriceListResponse.class, callback), false);
    }

    /**
     * Each private callback class here only forwards its result class and the caller's callback to
     * TypedResultAdapter, so adding an endpoint means one such subclass with the matching DAO
     * type.
     */
    private class RateCallback extends TypedResultAdapter<PriceListResponse> {
        private RateCallback(Class<PriceListResponse> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    private class CoinPriceCallback extends TypedResultAdapter<RateResponse> {
        private CoinPriceCallback(Class<RateResponse> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    private class GasPriceCallback extends TypedResultAdapter<GasPriceEntity> {
        private GasPriceCallback(Class<GasPriceEntity> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    private class AppConfigCallback extends TypedResultAdapter<AppConfigDao> {
        private AppConfigCallback(Class<AppConfigDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    /**
     * Empty: getConfig sends nothing beyond what RequestParams itself carries.
     */
    public static class ConfigRequest extends RequestParams {
    }

    private class PingHttpsCallback extends TypedResultAdapter<BaseDao> {
        private PingHttpsCallback(Class<BaseDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class PingHttpsRequest extends RequestParams {

    }

    private class PingHttpCallback extends TypedResultAdapter<BaseDao> {
        private PingHttpCallback(Class<BaseDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class PingHttpRequest extends RequestParams {

    }

    private class NoticeListCallback extends TypedResultAdapter<NoticeListDao> {
        private NoticeListCallback(Class<NoticeListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class NoticeListRequest extends RequestParams {
    }

    private class BannersCallback extends TypedResultAdapter<BannerListDao> {
        private BannersCallback(Class<BannerListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class BannerRequest extends RequestParams {

        /**
         * Named values for bannerType; the constructor accepts any string and does not compare it
         * with these.
         */
        public static final String NONE = "None";
        public static final String THIRD_APP = "ThirdApp";
        public static final String ADVERT = "Advert";
        public static final String HOME_TIPS = "HomeTips";

        @ProtoParam(name = "bannerType")
        String bannerType;

        public BannerRequest(String bannerType) {
            this.bannerType = bannerType;
        }
    }

    private class PhonePrefixCallback extends TypedResultAdapter<CountryRegionListDao> {
        private PhonePrefixCallback(Class<CountryRegionListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class PhonePrefixRequest extends RequestParams {
    }

    private class CoinInfoListCallback extends TypedResultAdapter<CoinInfoListDao> {
        private CoinInfoListCallback(Class<CoinInfoListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class CoinInfoListRequest extends RequestParams {
    }

    private class UploadFileCallback extends TypedResultAdapter<UploadFileDao> {
        private UploadFileCallback(Class<UploadFileDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class UploadFileRequest extends RequestParams {
        /**
         * Sent under the key type, not uploadType; the File goes under files.
         */
        @ProtoParam(name = "type")
        String uploadType;
        @ProtoParam(name = "files")
        File file;

        public UploadFileRequest(String uploadType, File file) {
            this.uploadType = uploadType;
            this.file = file;
        }
    }

    private class LastVersionCallback extends TypedResultAdapter<NewVersionDao> {
        private LastVersionCallback(Class<NewVersionDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class LastVersionRequest extends RequestParams {
    }

    private class CheckRiskCallback extends TypedResultAdapter<AliCheckResultDao> {
        private CheckRiskCallback(Class<AliCheckResultDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class CheckRiskRequest extends RequestParams {

        /**
         * Field names differ from the wire keys: signature is sent as sig and wToken as wtoken.
         */
        @ProtoParam(name = "sessionId")
        String sessionId;
        @ProtoParam(name = "sig")
        String signature;
        @ProtoParam(name = "wtoken")
        String wToken;
        @ProtoParam(name = "scene")
        String scene;

        public CheckRiskRequest(String sessionId, String signature, String wToken, String scene) {
            this.sessionId = sessionId;
            this.signature = signature;
            this.wToken = wToken;
            this.scene = scene;
        }
    }

}
