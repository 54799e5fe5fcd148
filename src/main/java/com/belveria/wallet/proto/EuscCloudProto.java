/*
 * Wraps the wallet's cloud-product and coin-pool HTTP endpoints as asynchronous calls. Each public
 * method builds a URL from the inherited baseUrl plus one path constant, hands a request object to
 * HttpUtil, and wraps the caller's ResultCallback in a small TypedResultAdapter subclass bound to
 * the expected DAO class. Two URL roots are used. Some paths are appended to baseUrl directly,
 * while others go onto the part of baseUrl before its first "wallet/app/". No state beyond the
 * path constants is held, so calls may be issued in any order, and results come back only through
 * the callback.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.AssetsEuscDao;
import com.belveria.wallet.dao.AssetsUrlInfoDao;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.BaseErr;
import com.belveria.wallet.dao.BuyCoinDao;
import com.belveria.wallet.dao.ContractAssetInfoDao;
import com.belveria.wallet.dao.ContractAssetListDao;
import com.belveria.wallet.dao.ContractFinanceProListDao;
import com.belveria.wallet.dao.ContractProductInfoDao;
import com.belveria.wallet.dao.ContractProductProfitListDao;
import com.belveria.wallet.dao.ContractProductRechargeListDao;
import com.belveria.wallet.dao.ContractWithdrawDao;
import com.belveria.wallet.dao.POSRecordDao;
import com.belveria.wallet.dao.ProtocolDao;
import com.belveria.wallet.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class EuscCloudProto extends ProtoBase {
    /**
     * Paths are relative, and the calling method decides which root they join: proListPath goes
     * onto the full baseUrl, while assetCollectPath goes onto the root cut at "wallet/app/".
     */
    private final String proListPath = "cloud/open/getProListByCol";
    private final String assetCollectPath = "cloud/app/eusc/getAssetCollet";
    private final String proInfoPath = "cloud/app/eusc/getProInfoById";
    private final String buyProPath = "euscFinancial/buyFinancialPro.do";
    private final String repInvestPath = "cloud/app/eusc/repInvest";
    private final String operRecdPath = "cloud/app/eusc/getOperRecdByProId";
    private final String earningsRecdPath = "cloud/app/eusc/getEarningsRecd";
    private final String assetRecdPath = "cloud/app/eusc/getAssetRecd";
    private final String assetByIdPath = "cloud/app/eusc/getAssetById";
    private final String withdrawEarningsPath = "cloud/app/eusc/withdrawProEarnings";
    private final String agreePath = "cloud/agree";
    private final String disclaimersPath = "info/open/getDisclaimers.do";
    private final String agreeDisclaimersPath = "info/agreeDisclaimers.do";
    private final String assetOfEuscPath = "cloud/app/eusc/open/getAssetOfEusc";
    private final String posRecordListPath = "cloud/app/eusc/getPOSRecordList";
    private final String createOrderPath = "ddpay/createOrder.do";
    private final String depositCoinPath = "cloud/app/eusc/depositCoinToPool";
    private final String fetchCoinAddrPath = "cloud/app/eusc/fetchCoinToCoinAddr";
    private final String inviteRuleUrlPath = "cloud/app/eusc/open/getInviteAndRuleUrl";

    /**
     * Posts to baseUrl itself rather than the cut root, the same prefix used by createOrder,
     * buyProduct and the agreement calls.
     */
    public void fetchProList(final ProListRequest request,
                             final ResultCallback<ContractFinanceProListDao> callback) {
        HttpUtil.postAsync(baseUrl + proListPath,
                request,
                new ProListCallback(ContractFinanceProListDao.class, callback));
    }

    /**
     * Binds the adapter to ContractFinanceProListDao. The constructor takes a raw ResultCallback,
     * so the caller's callback type is not checked against the class passed in and must match it.
     */
    private class ProListCallback extends
            TypedResultAdapter<ContractFinanceProListDao> {

        private ProListCallback(Class<ContractFinanceProListDao> clz,
                                 final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Keeps the text before the first "wallet/app/" in baseUrl, so a base of the form
     * <root>wallet/app/ yields <root>cloud/app/eusc/depositCoinToPool. If the marker is absent,
     * split returns the whole string and the path is appended to the full base.
     */
    public void depositCoin(final CoinTransferRequest request,
                            final ResultCallback<BaseErr> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + depositCoinPath,
                request,
                new CoinTransferCallback(BaseErr.class, callback));
    }

    /**
     * Shares its request type and callback class with depositCoin and sends the same single amount
     * field; only the endpoint differs.
     */
    public void fetchCoinAddr(final CoinTransferRequest request,
                            final ResultCallback<BaseErr> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + fetchCoinAddrPath,
                request,
                new CoinTransferCallback(BaseErr.class, callback));
    }

    /**
     * Shared by depositCoin and fetchCoinAddr, which both expect a BaseErr result.
     */
    private class CoinTransferCallback extends
            TypedResultAdapter<BaseErr> {

        private CoinTransferCallback(Class<BaseErr> clz,
                                final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Issues a GET with no request body; the adapter carries the AssetsEuscDao type. The trailing
     * false is passed to HttpUtil unchanged.
     */
    public void fetchAssetOfEusc(final ResultCallback<AssetsEuscDao> callback) {
        HttpUtil.getAsyncWithCallback(baseUrl.split("wallet/app/")[0] + assetOfEuscPath,
                new AssetOfEuscCallback(AssetsEuscDao.class, callback), false);
    }

    private class AssetOfEuscCallback extends
            TypedResultAdapter<AssetsEuscDao> {

        private AssetOfEuscCallback(Class<AssetsEuscDao> clz,
                                final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Same GET pattern as fetchAssetOfEusc on the cut root, with the result bound to
     * AssetsUrlInfoDao.
     */
    public void fetchInviteUrl(final ResultCallback<AssetsUrlInfoDao> callback) {
        HttpUtil.getAsyncWithCallback(baseUrl.split("wallet/app/")[0] + inviteRuleUrlPath,
                new InviteUrlCallback(AssetsUrlInfoDao.class, callback), false);
    }

    private class InviteUrlCallback extends
            TypedResultAdapter<AssetsUrlInfoDao> {
        private InviteUrlCallback(Class<AssetsUrlInfoDao> clz,
                                   final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * The url argument is a raw query string joined after "?", so the caller must pass it already
     * encoded and without a leading "?". For example, "pageNum=1&pageSize=20" gives
     * ...getPOSRecordList?pageNum=1&pageSize=20. A null argument is concatenated as the text
     * "null".
     */
    public void fetchPosRecords(final String url,
                                final ResultCallback<POSRecordDao> callback) {
        HttpUtil.getAsyncWithCallback(baseUrl.split("wallet/app/")[0] + posRecordListPath + "?" + url,
                new PosRecordCallback(POSRecordDao.class, callback), false);
    }

    private class PosRecordCallback extends
            TypedResultAdapter<POSRecordDao> {
        private PosRecordCallback(Class<POSRecordDao> clz,
                                final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Takes a plain map instead of a RequestParams subclass and adapts it inline. It posts to the
     * full baseUrl rather than the cut root.
     */
    public void createOrder(final HashMap<String, String> request,
                            final ResultCallback<BuyCoinDao> callback) {
        HttpUtil.postAsync(baseUrl + createOrderPath,
                new RequestParams() {
                    @Override
                    public Map<String, Object> toParamMap() {
                        return new HashMap<String, Object>(request);
                    }
                },
                new CreateOrderCallback(BuyCoinDao.class, callback));
    }

    private class CreateOrderCallback extends
            TypedResultAdapter<BuyCoinDao> {

        private CreateOrderCallback(Class<BuyCoinDao> clz,
                                final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Declares no fields, so it adds no parameters of its own to a request.
     */
    public static class EmptyRequest extends RequestParams {

    }

    /**
     * Posts to the cut root with an AssetCollectRequest, which carries no fields.
     */
    public void fetchAssetInfo(final AssetCollectRequest request,
                               final ResultCallback<ContractAssetInfoDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + assetCollectPath,
                request,
                new AssetInfoCallback(ContractAssetInfoDao.class, callback));
    }

    private class AssetInfoCallback extends
            TypedResultAdapter<ContractAssetInfoDao> {

        private AssetInfoCallback(Class<ContractAssetInfoDao> clz,
                                 final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Has no fields, so the asset collection call sends no parameters of its own.
     */
    public static class AssetCollectRequest extends RequestParams {

    }

    /**
     * Fetches one product on the cut root, keyed by the id in ProductInfoRequest.
     */
    public void fetchProductInfo(final ProductInfoRequest request,
                               final ResultCallback<ContractProductInfoDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + proInfoPath,
                request,
                new ProductInfoCallback(ContractProductInfoDao.class, callback));
    }

    private class ProductInfoCallback extends
            TypedResultAdapter<ContractProductInfoDao> {

        private ProductInfoCallback(Class<ContractProductInfoDao> clz,
                                  final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Holds one product id, tagged with the parameter name proId.
     */
    public static class ProductInfoRequest extends RequestParams {
        @ProtoParam(name = "proId")
        String proId;

        public ProductInfoRequest(String proId) {
            this.proId = proId;
        }
    }

    /**
     * Posts to the full baseUrl, unlike repInvest, which sends the same proId and amount pair to
     * the cut root.
     */
    public void buyProduct(final BuyProRequest request,
                           final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + buyProPath,
                request,
                new BuyProCallback(BaseDao.class, callback));
    }

    private class BuyProCallback extends
            TypedResultAdapter<BaseDao> {

        private BuyProCallback(Class<BaseDao> clz,
                                  final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * The amount is kept as a String, so the caller formats it; nothing here parses or checks it.
     */
    public static class BuyProRequest extends RequestParams {
        @ProtoParam(name = "proId")
        String proId;
        @ProtoParam(name = "amount")
        String amount;

        public BuyProRequest(String proId, String amount) {
            this.proId = proId;
            this.amount = amount;
        }
    }

    /**
     * Same proId and amount pair as buyProduct, but the request goes to the cut root.
     */
    public void repInvest(final RepInvestRequest request,
                           final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + repInvestPath,
                request,
                new RepInvestCallback(BaseDao.class, callback));
    }

    private class RepInvestCallback extends
            TypedResultAdapter<BaseDao> {

        private RepInvestCallback(Class<BaseDao> clz,
                               final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class RepInvestRequest extends RequestParams {
        @ProtoParam(name = "proId")
        String proId;
        @ProtoParam(name = "amount")
        String amount;

        public RepInvestRequest(String proId, String amount) {
            this.proId = proId;
            this.amount = amount;
        }
    }

    /**
     * Calls getOperRecdByProId on the cut root and binds the reply to
     * ContractProductRechargeListDao.
     */
    public void fetchProductRecharges(final OperRecdRequest request,
                             final ResultCallback<ContractProductRechargeListDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + operRecdPath,
                request,
                new OperRecdCallback(ContractProductRechargeListDao.class, callback));
    }

    private class OperRecdCallback extends
            TypedResultAdapter<ContractProductRechargeListDao> {

        private OperRecdCallback(Class<ContractProductRechargeListDao> clz,
                                   final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * TYPE_ZERO and TYPE_ONE give the two string values offered for type. The constructor accepts
     * any string.
     */
    public static class OperRecdRequest extends RequestParams {
        public static String TYPE_ZERO ="0";
        public static String TYPE_ONE ="1";
        @ProtoParam(name = "proId")
        String proId;
        @ProtoParam(name = "type")
        String type;
        @ProtoParam(name = "date")
        String date;
        @ProtoParam(name = "pageNum")
        String pageNum;
        @ProtoParam(name = "pageSize")
        String pageSize;

        /**
         * Arguments come in the order date, proId, type, pageNum, pageSize, which differs from the
         * field order, so date goes first. For example, new OperRecdRequest(d, id, TYPE_ONE, "1",
         * "20") sends page number "1" and page size "20".
         */
        public OperRecdRequest(String date, String proId, String type, String pageNum, String pageSize) {
            this.proId = proId;
            this.type = type;
            this.date = date;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }

    /**
     * Sends only a date, because EarningsRequest carries no product id.
     */
    public void fetchProductProfits(final EarningsRequest request,
                                      final ResultCallback<ContractProductProfitListDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + earningsRecdPath,
                request,
                new EarningsCallback(ContractProductProfitListDao.class, callback));
    }

    private class EarningsCallback extends
            TypedResultAdapter<ContractProductProfitListDao> {

        private EarningsCallback(Class<ContractProductProfitListDao> clz,
                                          final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class EarningsRequest extends RequestParams {
        @ProtoParam(name = "date")
        String date;

        public EarningsRequest(String date) {
            this.date = date;
        }
    }

    /**
     * Lists asset records on the cut root, filtered by the colId in AssetRecdRequest.
     */
    public void fetchAssetRecords(final AssetRecdRequest request,
                                    final ResultCallback<ContractAssetListDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + assetRecdPath,
                request,
                new AssetRecdCallback(ContractAssetListDao.class, callback));
    }

    private class AssetRecdCallback extends
            TypedResultAdapter<ContractAssetListDao> {

        private AssetRecdCallback(Class<ContractAssetListDao> clz,
                                    final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class AssetRecdRequest extends RequestParams {
        @ProtoParam(name = "colId")
        String colId;

        public AssetRecdRequest(String colId) {
            this.colId = colId;
        }
    }

    /**
     * Looks up one record by recdId and binds it to ContractWithdrawDao. This is the same recdId
     * that withdrawEarnings takes.
     */
    public void fetchAssetById(final AssetByIdRequest request,
                                    final ResultCallback<ContractWithdrawDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + assetByIdPath,
                request,
                new AssetByIdCallback(ContractWithdrawDao.class, callback));
    }

    private class AssetByIdCallback extends
            TypedResultAdapter<ContractWithdrawDao> {

        private AssetByIdCallback(Class<ContractWithdrawDao> clz,
                                  final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class AssetByIdRequest extends RequestParams {
        @ProtoParam(name = "recdId")
        String recdId;

        public AssetByIdRequest(String recdId) {
            this.recdId = recdId;
        }
    }

    /**
     * Sends recdId plus a type string. No values for type are defined here, so the caller supplies
     * them.
     */
    public void withdrawEarnings(final WithdrawEarningsRequest request,
                               final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl.split("wallet/app/")[0] + withdrawEarningsPath,
                request,
                new WithdrawEarningsCallback(BaseDao.class, callback));
    }

    private class WithdrawEarningsCallback extends
            TypedResultAdapter<BaseDao> {

        private WithdrawEarningsCallback(Class<BaseDao> clz,
                                 final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class WithdrawEarningsRequest extends RequestParams {
        @ProtoParam(name = "recdId")
        String recdId;
        @ProtoParam(name = "type")
        String type;

        public WithdrawEarningsRequest(String recdId, String type) {
            this.recdId = recdId;
            this.type =type;
        }
    }

    /**
     * Joins cloud/agree to the full baseUrl, not to the cut root that the cloud/app/eusc paths
     * use.
     */
    public void agreeProtocol(final AgreeRequest request,
                                 final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + agreePath,
                request,
                new AgreeCallback(BaseDao.class, callback));
    }

    private class AgreeCallback extends
            TypedResultAdapter<BaseDao> {

        private AgreeCallback(Class<BaseDao> clz,
                                          final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class AgreeRequest extends RequestParams {
        @ProtoParam(name = "colId")
        String colId;

        public AgreeRequest(String colId) {
            this.colId = colId;
        }
    }

    /**
     * Posts a DisclaimersRequest, which has no fields, and binds the reply to ProtocolDao.
     */
    public void fetchDisclaimers(final DisclaimersRequest request,
                              final ResultCallback<ProtocolDao> callback) {
        HttpUtil.postAsync(baseUrl + disclaimersPath,
                request,
                new DisclaimersCallback(ProtocolDao.class, callback));
    }

    private class DisclaimersCallback extends
            TypedResultAdapter<ProtocolDao> {

        private DisclaimersCallback(Class<ProtocolDao> clz,
                              final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class DisclaimersRequest extends RequestParams {

    }

    /**
     * Records agreement on the full baseUrl, sending only the type string.
     */
    public void agreeDisclaimers(final AgreeDisclaimersRequest request,
                                 final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + agreeDisclaimersPath,
                request,
                new AgreeDisclaimersCallback(BaseDao.class, callback));
    }

    private class AgreeDisclaimersCallback extends
            TypedResultAdapter<BaseDao> {

        private AgreeDisclaimersCallback(Class<BaseDao> clz,
                                 final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class AgreeDisclaimersRequest extends RequestParams {
        @ProtoParam(name = "type")
        String type;

        public AgreeDisclaimersRequest(String type) {
            this.type = type;
        }
    }

    /**
     * Used by both depositCoin and fetchCoinAddr; the amount is sent as given, as a String.
     */
    public static class CoinTransferRequest extends RequestParams {
        @ProtoParam(name = "amount")
        String amount;

        public CoinTransferRequest(String amount) {
            this.amount = amount;
        }
    }

    /**
     * Paging values are Strings here, whereas NoticeListRequest holds its paging values as ints.
     */
    public static class ProListRequest extends RequestParams {
        @ProtoParam(name = "colId")
        String colId;
        @ProtoParam(name = "pageNum")
        String pageNum;
        @ProtoParam(name = "pageSize")
        String pageSize;

        public ProListRequest(String colId, String pageNum, String pageSize) {
            this.colId = colId;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }
}
