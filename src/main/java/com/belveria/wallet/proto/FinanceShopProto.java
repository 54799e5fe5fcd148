/*
 * Wraps the finance shop, margin and brush endpoints as asynchronous POST calls. Each request
 * method joins the inherited baseUrl with one of the path fields by plain string concatenation. It
 * then posts the given RequestParams subclass through HttpUtil.postAsync, together with a handler
 * that carries the expected response class and the caller's callback. Request classes carry their
 * values in fields tagged with @ProtoParam. Handlers are private inner classes that only forward a
 * class token and the callback to TypedResultAdapter. Every method returns without waiting, so
 * results reach callers only through the callback.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.FinanceProfitRecordListDao;
import com.belveria.wallet.dao.FinanceRuleDao;
import com.belveria.wallet.dao.HotFinanceProListDao;
import com.belveria.wallet.dao.finance.flushorder.AmountScopeListDao;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderInfoDao;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderRecordListDao;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderTransferRecordListDao;
import com.belveria.wallet.utils.HttpUtil;

/**
 *  ============================================================
 *
 *  </p>理财商城===协议相关</p>
 *
 *  ============================================================
 */
public class FinanceShopProto extends ProtoBase {
    
    // 获取热门理财产品列表
    private final String proListPath = "cloud/financial/open/getProList";
    
    // 获取个人收益信息
    private final String  recdListPath= "cloud/financial/getRecdList";
    
    // 理财规则说明
    private final String financialRulePath = "cloud/financial/open/getFinancialRule";
    
    // 获取刷单币种信息
    private final String brushProPath = "cloud/shop/getBrushPro";
    
    // 获取保证金列表
    private final String marginListPath = "cloud/shop/getMarginList";

    // 保证金转入
    private final String transferMarginInPath = "cloud/shop/transferMarginIn";
    // 保证金转出
    private final String transferMarginOutPath = "cloud/shop/transferMarginOut";
    // 保证金转入转出日志
    private final String queryMarginLogPath  = "cloud/shop/queryMarginLog";
    
    // 刷单记录
    private final String queryBrushLogPath = "cloud/shop/queryBrushLog";
    
    // 提币
    private final String withdrawalPath = "cloud/withdrawal";
    
    // 开始/停止刷单
    private final String updateBrushStatePath = "cloud/updateBrushState";
    
    /**
     * ProListRequest declares no fields of its own, so the call carries only what RequestParams
     * itself holds. The reply is typed as HotFinanceProListDao through the class token given to
     * ProListHandler.
     */
    public void requestProList(ProListRequest request, ResultCallback<HotFinanceProListDao> callback) {
        HttpUtil.postAsync(baseUrl + proListPath, request, new ProListHandler(HotFinanceProListDao.class, callback));
    }
    
    /**
     * Paged by string values, so the caller formats the numbers itself; for example, the first
     * page of twenty rows for a coin is new RecdListRequest("1", "20", coinId).
     */
    public void requestRecdList(RecdListRequest request, ResultCallback<FinanceProfitRecordListDao> callback) {
        HttpUtil.postAsync(baseUrl + recdListPath, request, new RecdListHandler(FinanceProfitRecordListDao.class, callback));
    }
    
    /**
     * FinancialRuleRequest adds no fields, so the call needs no input. The reply type
     * FinanceRuleDao comes from the class token passed to FinancialRuleHandler.
     */
    public void requestFinancialRule(FinancialRuleRequest request, ResultCallback<FinanceRuleDao> callback) {
        HttpUtil.postAsync(baseUrl + financialRulePath, request, new FinancialRuleHandler(FinanceRuleDao.class, callback));
    }
    
    /**
     * Takes the same payCoinId and coinId pair, in the same order, as MarginListRequest. A caller
     * can therefore build both queries from one pair of ids.
     */
    public void requestBrushPro(BrushProRequest request, ResultCallback<FlushOrderInfoDao> callback) {
        HttpUtil.postAsync(baseUrl + brushProPath, request, new BrushProHandler(FlushOrderInfoDao.class, callback));
    }
    
    public void requestMarginList(MarginListRequest request, ResultCallback<AmountScopeListDao> callback) {
        // The margin list comes back as AmountScopeListDao; the pair of ids selects which margin
        // coin and asset coin the list is for.
        HttpUtil.postAsync(baseUrl + marginListPath, request, new MarginListHandler(AmountScopeListDao.class, callback));
    }
    
    // 保证金转入
    public void requestTransferMarginIn(TransferMarginInRequest request, ResultCallback<BaseDao> callback) {
        // The reply is typed as plain BaseDao, so no transfer-specific data type is requested. The
        // callback sees only what BaseDao holds.
        HttpUtil.postAsync(baseUrl + transferMarginInPath, request, new TransferMarginInHandler(BaseDao.class, callback));
    }
    
    // 保证金转入转出记录
    public void requestMarginLog(MarginLogRequest request, ResultCallback<FlushOrderTransferRecordListDao> callback) {
        // Shares the createDay, pageNum and pageSize shape of BrushLogRequest but posts to the
        // margin log path. The result is typed as FlushOrderTransferRecordListDao.
        HttpUtil.postAsync(baseUrl + queryMarginLogPath, request, new MarginLogHandler(FlushOrderTransferRecordListDao.class, callback));
    }
    
   // 刷单记录
    public void requestBrushLog(BrushLogRequest request, ResultCallback<FlushOrderRecordListDao> callback) {
        // Same query shape as requestMarginLog, sent to the brush log path and typed as
        // FlushOrderRecordListDao.
        HttpUtil.postAsync(baseUrl + queryBrushLogPath, request, new BrushLogHandler(FlushOrderRecordListDao.class,callback));
    }
    
    /**
     * WithdrawalRequest always holds type "brush" from its field initializer, so this method only
     * varies the coin name from call to call.
     */
    public void requestWithdrawal(WithdrawalRequest request, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + withdrawalPath, request, new WithdrawalHandler(BaseDao.class, callback));
    }

    /**
     * TransferMarginOutRequest takes coinId before payCoinId, the reverse of the transfer-in
     * request. Check argument order when switching between the two.
     */
    public void requestTransferMarginOut(TransferMarginOutRequest request, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + transferMarginOutPath, request, new TransferMarginOutHandler(BaseDao.class, callback));
    }
    
    /**
     * Expected to be given a request whose state is one of UpdateBrushStateRequest.STATE_START or
     * STATE_END; nothing here checks which value arrives.
     */
    public void requestUpdateBrushState(UpdateBrushStateRequest request, ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + updateBrushStatePath, request, new UpdateBrushStateHandler(BaseDao.class, callback));
    }
   
    /**
     * Like every handler in this class, it adds no behaviour and only passes the class token and
     * callback up to TypedResultAdapter. The callback parameter is a raw ResultCallback, so its
     * type argument is not checked here. The typed signature of the matching request method is
     * what keeps the callback and BaseDao in step.
     */
    private class UpdateBrushStateHandler extends TypedResultAdapter<BaseDao> {
        private UpdateBrushStateHandler(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 开始/停止刷单
     */
    public static class UpdateBrushStateRequest extends RequestParams {
        
        /**
         * The two state values this request is meant to carry. The constructor accepts any String,
         * so passing another value is not caught on this side.
         */
        public static final String STATE_START = "start";
        public static final String STATE_END = "end";
        
        //币种id
        @ProtoParam(name = "coinId")
        String coinId;
        // 状态 start | end
        @ProtoParam(name = "state")
        String state;
        
        /**
         * coinId comes first and state second; both are Strings, so a swapped pair still compiles.
         */
        public UpdateBrushStateRequest(String coinId, String state) {
            this.coinId = coinId;
            this.state = state;
        }
    }
    
    /**
     * Forwards the BaseDao class token and callback for the margin transfer-out reply.
     */
    private class TransferMarginOutHandler extends TypedResultAdapter<BaseDao> {
        private TransferMarginOutHandler(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * 保证金转出
     */
    public static class TransferMarginOutRequest extends RequestParams {

        // 资产币种ID
        @ProtoParam(name = "coinId")
        String coinId;
        
        // 保证金币种id
        @ProtoParam(name = "payCoinId")
        String payCoinId;
        
        /**
         * Order is coinId then payCoinId, unlike TransferMarginInRequest, MarginListRequest and
         * BrushProRequest, which put payCoinId first. Since both are Strings, a swap compiles
         * silently.
         */
        public TransferMarginOutRequest(String coinId, String payCoinId) {
            this.coinId = coinId;
            this.payCoinId = payCoinId;
        }
    }
    
    /**
     * Forwards the BaseDao class token and callback for the withdrawal reply.
     */
    private class WithdrawalHandler extends TypedResultAdapter<BaseDao> {
        private WithdrawalHandler(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * type is fixed to "brush" by its initializer and neither the constructor nor any other member
     * changes it.
     */
    public static class WithdrawalRequest extends RequestParams {
        
        // 类型
        @ProtoParam(name = "type")
        String type = "brush";
        // 提币币种
        @ProtoParam(name = "coinName")
        String coinName;
        
        /**
         * Only the coin name is supplied per call; for example, new WithdrawalRequest(name) holds
         * that name with type "brush".
         */
        public WithdrawalRequest(String coinName) {
            this.coinName = coinName;
        }
    }
    
    /**
     * Binds the brush log reply to FlushOrderRecordListDao.
     */
    private class BrushLogHandler extends TypedResultAdapter<FlushOrderRecordListDao> {
        private BrushLogHandler(Class<FlushOrderRecordListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     *  刷单记录
     */
    public static class BrushLogRequest extends RequestParams {
        
        // 查询时间
        @ProtoParam(name = "createDay")
        String createDay;
        // 页数
        @ProtoParam(name = "pageNum")
        String pageNum;
        // 多少条数据
        @ProtoParam(name = "pageSize")
        String pageSize;
        
        /**
         * All three values are kept as given, with no parsing. createDay must already be in
         * whatever text form the server reads, and page values are decimal strings such as "1" and
         * "10".
         */
        public BrushLogRequest(String createDay, String pageNum, String pageSize){
            this.createDay = createDay;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }
    
    /**
     * Binds the margin log reply to FlushOrderTransferRecordListDao.
     */
    private class MarginLogHandler extends TypedResultAdapter<FlushOrderTransferRecordListDao> {
        private MarginLogHandler(Class<FlushOrderTransferRecordListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     *  保证金转入、转出记录列表
     */
    public static class MarginLogRequest extends RequestParams {
        
        // 查询时间
        @ProtoParam(name = "createDay")
        String createDay;
        // 页数
        @ProtoParam(name = "pageNum")
        String pageNum;
        // 多少条数据
        @ProtoParam(name = "pageSize")
        String pageSize;
        
        /**
         * Same argument order as BrushLogRequest (createDay, pageNum, pageSize), so one set of
         * paging values can drive either log query.
         */
        public MarginLogRequest(String createDay, String pageNum, String pageSize) {
            this.createDay = createDay;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }

    /**
     * Forwards the BaseDao class token and callback for the margin transfer-in reply.
     */
    private class TransferMarginInHandler extends TypedResultAdapter<BaseDao> {
        private TransferMarginInHandler(Class<BaseDao> clazz, ResultCallback callback) {
                super(clazz, callback);
            }
    }
    
    /**
     * 保证金转入
     */
    public static class TransferMarginInRequest extends RequestParams {

        // 保证金币种id
        @ProtoParam(name = "payCoinId")
        String payCoinId;
        
        // 资产币种ID
        @ProtoParam(name = "coinId")
        String coinId;
        
        // 转入数量
        @ProtoParam(name = "amount")
        String amount;
        
        /**
         * Order is payCoinId, coinId, amount. amount is a String, so its decimal text goes on
         * exactly as written, for example "100.5", with no float conversion on this side.
         */
        public TransferMarginInRequest(String payCoinId, String coinId, String amount) {
            this.payCoinId = payCoinId;
            this.coinId = coinId;
            this.amount = amount;
        }
    }
    
    /**
     * Binds the margin list reply to AmountScopeListDao.
     */
    private class MarginListHandler extends TypedResultAdapter<AmountScopeListDao> {
        private MarginListHandler(Class<AmountScopeListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 获取保证金列表
     */
    public static class MarginListRequest extends RequestParams {
        
        // 保证金币种id
        @ProtoParam(name = "payCoinId")
        String payCoinId;
        
        // 资产币种ID
        @ProtoParam(name = "coinId")
        String coinId;
        /**
         * payCoinId first, then coinId, matching BrushProRequest.
         */
        public MarginListRequest(String payCoinId, String coinId) {
            this.payCoinId = payCoinId;
            this.coinId = coinId;
        }
    }
    
    /**
     * Binds the brush coin info reply to FlushOrderInfoDao.
     */
    private class BrushProHandler extends TypedResultAdapter<FlushOrderInfoDao> {
        private BrushProHandler(Class<FlushOrderInfoDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 获取刷单币种信息
     */
    public static class BrushProRequest extends RequestParams {
        
        // 保证金币种
        @ProtoParam(name = "payCoinId")
        String payCoinId;
        
        // 资产币种
        @ProtoParam(name = "coinId")
        String coinId;
        /**
         * payCoinId first, then coinId, matching MarginListRequest.
         */
        public BrushProRequest(String payCoinId, String coinId) {
            this.payCoinId = payCoinId;
            this.coinId = coinId;
        }
    }
    
    /**
     * Binds the rule text reply to FinanceRuleDao.
     */
    private class FinancialRuleHandler extends TypedResultAdapter<FinanceRuleDao> {
        private FinancialRuleHandler(Class<FinanceRuleDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Has no parameters; it exists so requestFinancialRule has a RequestParams value to post.
     */
    public static class FinancialRuleRequest extends RequestParams {
    }
    
    /**
     * Binds the profit record reply to FinanceProfitRecordListDao.
     */
    private class RecdListHandler extends TypedResultAdapter<FinanceProfitRecordListDao> {
        private RecdListHandler(Class<FinanceProfitRecordListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * 获取个人收益信息
     */
    public static class RecdListRequest extends RequestParams {
        // 页数
        @ProtoParam(name = "pageNum")
        String pageNum;
        // 每页条数
        @ProtoParam(name = "pageSize")
        String pageSize;
        // 币种id
        @ProtoParam(name = "coinId")
        String coinId;
        
        /**
         * Paging values come before coinId here, whereas the interval requests put their id first.
         */
        public RecdListRequest(String pageNum, String pageSize, String coinId) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
            this.coinId = coinId;
        }
    }
    
    /**
     * Binds the hot product list reply to HotFinanceProListDao.
     */
    private class ProListHandler extends TypedResultAdapter<HotFinanceProListDao> {
        private ProListHandler(Class<HotFinanceProListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
    
    /**
     * Has no parameters; it exists so requestProList has a RequestParams value to post.
     */
    public static class ProListRequest extends RequestParams {
    }
}
