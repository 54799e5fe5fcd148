/*
 * Wraps the interval endpoints as asynchronous POST calls keyed by colId, product id or record id.
 * These cover product lists, asset views, buying, operation and earnings records, and withdrawal.
 * Each method concatenates baseUrl with a path field and calls HttpUtil.postAsync with a handler
 * that carries the reply class and the caller's callback. A typical flow lists products for a
 * colId, reads one by proId, and buys it with BuyProRequest. Records are then read by recdId, and
 * the same recdId feeds withdraw.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.ContractAssetInfoDao;
import com.belveria.wallet.dao.ContractAssetListDao;
import com.belveria.wallet.dao.ContractFinanceProListDao;
import com.belveria.wallet.dao.ContractProductInfoDao;
import com.belveria.wallet.dao.ContractProductProfitListDao;
import com.belveria.wallet.dao.ContractProductRechargeListDao;
import com.belveria.wallet.dao.ContractWithdrawDao;
import com.belveria.wallet.utils.HttpUtil;

/**
 *  ============================================================
 *
 *  </p>区间===协议相关</p>
 *
 *  ============================================================
 */
public class IntervalProto extends ProtoBase {
    
    // 根据区间获取理财产品列表
    private final String colProListPath = "cloud/interval/open/getProListByCol";
    
    // 根据区间获取区间资产
    private final String assetByColPath = "cloud/interval/getAssetByColId";
    
    // 获取理财产品详情
    private final String proInfoPath = "cloud/interval/getProInfoById";
    
    // 购买理财产品
    private final String buyProPath = "financial/buyFinancialPro.do";
    
    // 获取理财产品加仓/提现记录列表
    private final String operRecordsPath = "cloud/interval/getOperRecdByProId";
    
    // 根据收益时间获取收益信息
    private final String earningsListPath = "cloud/interval/getEarningsListByDate";
    
    // 区间资产列表
    private final String assetListPath = "cloud/interval/getAssetList";
    
    // 根据id获取区间资产
    private final String assetByIdPath = "cloud/interval/getAssetById";
    
    // 提现
    private final String withdrawPath = "cloud/interval/withdraw";
    
    /**
     * Paged list for one colId; page values go as strings, for example new
     * ProListByColRequest(colId, "1", "10") for the first ten products.
     */
    public void requestProListByCol(ProListByColRequest request, ResultCallback<ContractFinanceProListDao> callback) {
        HttpUtil.postAsync(baseUrl + colProListPath, request, new ProListByColHandler(ContractFinanceProListDao.class, callback));
    }
    
    /**
     * Reads the asset summary for one colId, typed as ContractAssetInfoDao.
     */
    public void requestAssetByCol(AssetByColRequest request, ResultCallback<ContractAssetInfoDao> callback) {
        HttpUtil.postAsync(baseUrl + assetByColPath, request, new AssetByColHandler(ContractAssetInfoDao.class, callback));
    }
    
    /**
     * Product details by proId; that same proId is what BuyProRequest and OperRecordsRequest take.
     */
    public void requestProInfo(ProInfoRequest request, ResultCallback<ContractProductInfoDao> callback) {
        HttpUtil.postAsync(baseUrl + proInfoPath, request, new ProInfoHandler(ContractProductInfoDao.class, callback));
    }
    
    /**
     * buyProPath is the only path here outside the cloud/interval prefix. Changing baseUrl or the
     * prefixes must keep it reachable separately.
     */
    public void requestBuyPro(BuyProRequest request, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + buyProPath, request, new BuyProHandler(BaseDao.class, callback));
    }
    
    /**
     * Pages the records of one product, filtered by type and date.
     */
    public void requestOperRecords(OperRecordsRequest request, ResultCallback<ContractProductRechargeListDao> callback) {
        HttpUtil.postAsync(baseUrl + operRecordsPath, request, new OperRecordsHandler(ContractProductRechargeListDao.class, callback));
    }
    
    /**
     * Earnings for one colId on the given date, typed as ContractProductProfitListDao.
     */
    public void requestEarningsList(EarningsListRequest request, ResultCallback<ContractProductProfitListDao> callback) {
        HttpUtil.postAsync(baseUrl + earningsListPath, request, new EarningsListHandler(ContractProductProfitListDao.class, callback));
    }
    
    /**
     * All interval assets under a colId, typed as ContractAssetListDao.
     */
    public void requestAssetList(AssetListRequest request, ResultCallback<ContractAssetListDao> callback) {
        HttpUtil.postAsync(baseUrl + assetListPath, request, new AssetListHandler(ContractAssetListDao.class, callback));
    }
    
    /**
     * Looks up one record by recdId, but the reply is typed as ContractWithdrawDao rather than an
     * asset type. recdId is also the key WithdrawRequest uses.
     */
    public void requestAssetById(AssetByIdRequest request, ResultCallback<ContractWithdrawDao> callback) {
        HttpUtil.postAsync(baseUrl + assetByIdPath, request, new AssetByIdHandler(ContractWithdrawDao.class, callback));
    }
    
    /**
     * The reply is plain BaseDao. The record to act on is chosen by WithdrawRequest.recdId.
     */
    public void requestWithdraw(WithdrawRequest request, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + withdrawPath, request, new WithdrawHandler(BaseDao.class, callback));
    }
    
    /**
     * Like every handler in this class, it only forwards the class token and a raw ResultCallback
     * to TypedResultAdapter. Type agreement between callback and reply rests on the request
     * method's signature.
     */
    private class WithdrawHandler extends TypedResultAdapter<BaseDao> {
        private WithdrawHandler(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 提现
     */
    public static class WithdrawRequest extends RequestParams {
        // 理财产品记录id
        @ProtoParam(name = "recdId")
        String recdId;
        // 	类型
        @ProtoParam(name = "type")
        String type;
        
        /**
         * type is stored as given; no constant in this class lists its allowed values.
         */
        public WithdrawRequest(String recdId, String type) {
            this.recdId = recdId;
            this.type = type;
        }
    }
    
    /**
     * Binds the single-record reply to ContractWithdrawDao.
     */
    private class AssetByIdHandler extends TypedResultAdapter<ContractWithdrawDao> {
        private AssetByIdHandler(Class<ContractWithdrawDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    public static class AssetByIdRequest extends RequestParams {
        // 记录id
        @ProtoParam(name = "recdId")
        String recdId;
    
        /**
         * Holds only the record id; the same value can later build a WithdrawRequest.
         */
        public AssetByIdRequest(String recdId) {
            this.recdId = recdId;
        }
    }
    
    /**
     * Binds the asset list reply to ContractAssetListDao.
     */
    private class AssetListHandler extends TypedResultAdapter<ContractAssetListDao> {
        private AssetListHandler(Class<ContractAssetListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    public static class AssetListRequest extends RequestParams {
        // 币种id
        @ProtoParam(name = "colId")
        String colId;
    
        /**
         * colId is the only input, so every asset under that interval comes back in one reply with
         * no paging.
         */
        public AssetListRequest(String colId) {
            this.colId = colId;
        }
    }
    
    /**
     * Binds the earnings reply to ContractProductProfitListDao.
     */
    private class EarningsListHandler extends TypedResultAdapter<ContractProductProfitListDao> {
        private EarningsListHandler(Class<ContractProductProfitListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    public static class EarningsListRequest extends RequestParams {
        // 日期
        @ProtoParam(name = "date")
        String date;
        // 币种id
        @ProtoParam(name = "colId")
        String colId;
    
        /**
         * date comes before colId; both are Strings, so a swap compiles without error.
         */
        public EarningsListRequest(String date, String colId) {
            this.date = date;
            this.colId = colId;
        }
    }
    
    /**
     * Binds the operation record reply to ContractProductRechargeListDao.
     */
    private class OperRecordsHandler extends TypedResultAdapter<ContractProductRechargeListDao> {
        private OperRecordsHandler(Class<ContractProductRechargeListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 获取加仓或提现记录
     */
    public static class OperRecordsRequest extends RequestParams {
        
        // 记录类型
        public static String TYPE_ZERO = "0";
        public static String TYPE_ONE = "1";
        // 产品id
        @ProtoParam(name = "proId")
        String proId;
        // 	记录类型
        @ProtoParam(name = "type")
        String type;
        // 日期
        @ProtoParam(name = "date")
        String date;
        // 页数
        @ProtoParam(name = "pageNum")
        String pageNum;
        // 每页条数
        @ProtoParam(name = "pageSize")
        String pageSize;
        
        /**
         * Takes date first, although proId is the first field. The call order is date, proId,
         * type, pageNum, pageSize; type is meant to be TYPE_ZERO or TYPE_ONE.
         */
        public OperRecordsRequest(String date, String proId, String type,  String pageNum, String pageSize) {
            this.proId = proId;
            this.type = type;
            this.date = date;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }
    
    /**
     * Binds the purchase reply to plain BaseDao.
     */
    private class BuyProHandler extends TypedResultAdapter<BaseDao> {
        private BuyProHandler(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 购买理财产品
     */
    public static class BuyProRequest extends RequestParams {
        // 产品id
        @ProtoParam(name = "proId")
        String proId;
        
        // 投资金额
        @ProtoParam(name = "amount")
        String amount;
        
        /**
         * amount is kept as text, so a value such as "50.25" goes on as written, with no rounding
         * here.
         */
        public BuyProRequest(String proId, String amount) {
            this.proId = proId;
            this.amount = amount;
        }
    }
    
    /**
     * Binds the product detail reply to ContractProductInfoDao.
     */
    private class ProInfoHandler extends TypedResultAdapter<ContractProductInfoDao> {
        private ProInfoHandler(Class<ContractProductInfoDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 获取某理财产品详细信息
     */
    public static class ProInfoRequest extends RequestParams {
        // 产品id
        @ProtoParam(name = "proId")
        String proId;
        
        /**
         * proId is the only input; it comes from an entry of the product list.
         */
        public ProInfoRequest(String proId) {
            this.proId = proId;
        }
    }
    
    /**
     * Binds the interval asset reply to ContractAssetInfoDao.
     */
    private class AssetByColHandler extends TypedResultAdapter<ContractAssetInfoDao> {
        private AssetByColHandler(Class<ContractAssetInfoDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 根据区间获取区间资产
     */
    public static class AssetByColRequest extends RequestParams {
        // 币种id
        @ProtoParam(name = "colId")
        String colId;
        
        /**
         * Holds only colId, the same key the list and earnings requests use.
         */
        public AssetByColRequest(String colId) {
            this.colId = colId;
        }
    }
    
    /**
     * Binds the product list reply to ContractFinanceProListDao.
     */
    private class ProListByColHandler extends TypedResultAdapter<ContractFinanceProListDao> {
        private ProListByColHandler(Class<ContractFinanceProListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 获取区间类型的理财产品列表
     */
    public static class ProListByColRequest extends RequestParams {
        // 币种
        @ProtoParam(name = "colId")
        String colId;
    
        /**
         * Paging values are strings, like the other paged requests in this package.
         */
        @ProtoParam(name = "pageNum")
        String pageNum;
        @ProtoParam(name = "pageSize")
        String pageSize;
        
        /**
         * colId first, then page number and page size.
         */
        public ProListByColRequest(String colId, String pageNum, String pageSize) {
            this.colId = colId;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }
}
