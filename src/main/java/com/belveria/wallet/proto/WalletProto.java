/*
 * Sends wallet requests covering balances, transfers between accounts, deposit addresses, trade
 * history and coin follow status, plus two reward queries to a second host. Most public methods
 * join baseUrl with a relative path constant and wrap the caller's callback in a private
 * TypedResultAdapter subclass typed to the expected DAO. They hand URL, request and wrapper to
 * HttpUtil.postAsync and return nothing, so results come back only through the callback.
 * queryPrizeList and queryGameInit instead use gamepetUrl, take a plain HashMap and go through
 * HttpUtil.getAsync. The transfer requests pass the fund password through the shared static
 * passwordEncoder in their constructors.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CoinAddrDao;
import com.belveria.wallet.dao.CoinBalanceDao;
import com.belveria.wallet.dao.CoinBalanceSimpleInfoListDao;
import com.belveria.wallet.dao.HengXingBalanceDao;
import com.belveria.wallet.dao.IsCoinAddrInWalletDao;
import com.belveria.wallet.dao.ProfitHistoryDao;
import com.belveria.wallet.dao.TradeHistoryDao;
import com.belveria.wallet.dao.TradeHistoryDetailDao;
import com.belveria.wallet.dao.TradeTypeListDao;
import com.belveria.wallet.dao.TransferInOutDao;
import com.belveria.wallet.dao.WalletListDao;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.utils.HttpUtil;

import java.util.HashMap;

/**
 * 钱包
 */
public class WalletProto extends ProtoBase {

    /**
     * Static so that the static nested request classes can reach it from their constructors; one
     * CryptoUtils instance serves every transfer request built in the process.
     */
    private static CryptoUtils passwordEncoder = new CryptoUtils();
    /**
     * These paths are relative and are appended to baseUrl with no separator added; prizeListPath
     * is the exception and is appended to gamepetUrl instead.
     */
    private final String queryOtcAmountPath = "wallet/queryUserOtcAmount.do";          /** 查询可用余额  */
    private final String queryBalancePath = "wallet/queryBalance.do";                  /** 查询币种可用余额 */
    private final String queryCoinBalanceInfoPath = "wallet/queryCoinBalanceInfo.do";  /** 查询币种余额与名称信息  */
    private final String transferInWalletPath = "wallet/transferInWallet.do";          /** 划转到接触钱包  */
    private final String transferInOutWalletPath = "wallet/transferInOutWallet.do";    /** 场外转入钱包  */
    private final String outGoldPath = "wallet/outGold.do";                            /** 场内转入钱包  */
    private final String inGoldPath = "wallet/inGold.do";                              /** 场内转出钱包  */
    private final String walletAddrPath = "wallet/walletAddr.do";                      /** 查询钱包充币地址  */
    private final String walletAddrsPath = "wallet/walletAddrs.do";                    /** 清算地址列表  */
    private final String isCoinAddrInWalletPath = "wallet/isCoinAddrInWallet.do";      /** 通过充币地址查询链上地址  */
    private final String tradeListPath = "wallet/tradeList.do";                        /** 根据闪兑币种名称获取交易记录列表  */
    private final String tradeDetailPath = "wallet/tradeDetail.do";                      /** 根据recdId闪兑币种名称获取交易记录列表
     *     @ recdId:记录ID
     */
    private final String checkAuditRealAuthPath = "wallet/checkAuditRealAuth.do";        /** 检测审核实名认证状态
     * @ amount 提币数量
     * @ coinId 币种ID     */

    private final String transferTypeListPath =  "wallet/getTransferTypeList.do";       /**   获取全部交易类型列表 */

    private final String changeCoinFollowStatusPath =  "wallet/changeCoinFollowStatus.do";       /**   切换是否币种关注状态 */


    /**
     * Used only by queryPrizeList, joined with gamepetUrl and fetched with GET rather than POST.
     */
    private final String prizeListPath = "app/prize/list";    /** 奖励历史*/


    public WalletProto(){
        super();
    }

    /**
     * 查询可用余额
     */
    public void queryOtcAmount(final OtcAmountRequest request, final ResultCallback<HengXingBalanceDao> callback) {
        String url = baseUrl + queryOtcAmountPath;
        // The class handed to the adapter has to match the callback's type parameter, here
        // HengXingBalanceDao.
        OtcAmountCallback requestCall = new OtcAmountCallback(HengXingBalanceDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }
    private class OtcAmountCallback extends TypedResultAdapter<HengXingBalanceDao> {

        private OtcAmountCallback(Class<HengXingBalanceDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * coinName is the only parameter, so a null name leaves the posted map empty.
     */
    public static class OtcAmountRequest extends RequestParams {

        @ProtoParam(name = "coinName")
        String coinName;

        public OtcAmountRequest(String coinName) {
            this.coinName = coinName;
        }
    }

    /**
     * 查询币种可用余额
     */
    public void queryBalance(final BalanceRequest request, final ResultCallback<CoinBalanceDao> callback) {
        String url = baseUrl + queryBalancePath;
        CoinBalanceCallback requestCall = new CoinBalanceCallback(CoinBalanceDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class CoinBalanceCallback extends TypedResultAdapter<CoinBalanceDao> {

        private CoinBalanceCallback(Class<CoinBalanceDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Carries only a token; no coin parameter is posted with it.
     */
    public static class BalanceRequest extends RequestParams {

        @ProtoParam(name = "token")
        String token;

        public BalanceRequest(String token){
            this.token = token;
        }

    }


    /**
     * 查询币种余额与名称信息
     */
    public void queryCoinBalanceInfo(final CoinBalanceInfoRequest request, final ResultCallback<CoinBalanceSimpleInfoListDao> callback) {
        String url = baseUrl + queryCoinBalanceInfoPath;
        // The reply type here is CoinBalanceSimpleInfoListDao, distinct from the CoinBalanceDao
        // that queryBalance expects.
        CoinBalanceSimpleInfoCallback requestCall = new CoinBalanceSimpleInfoCallback(CoinBalanceSimpleInfoListDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class CoinBalanceSimpleInfoCallback extends TypedResultAdapter<CoinBalanceSimpleInfoListDao> {

        private CoinBalanceSimpleInfoCallback(Class<CoinBalanceSimpleInfoListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * followStatus starts as the empty string, but the constructor always replaces it, so passing
     * null drops the key instead of sending an empty value.
     */
    public static class CoinBalanceInfoRequest extends RequestParams {

        @ProtoParam(name = "followStatus")
        String followStatus="";

        public CoinBalanceInfoRequest(String followStatus){
            this.followStatus = followStatus;
        }

    }



    /**
     * 划转到接触钱包
     * @param request
     * 	@ coinAddr：用户币种地址
     *  @ amount：金额
     *  @ fundMd5Pwd：md5加密资金密码
     *  @ userRemark :用户划转至合约账户备注信息
     */
    public void transferInWallet(final TransferInWalletRequest request, final ResultCallback<BaseDao> callback) {
        String url = baseUrl + transferInWalletPath;
        // The password has already been passed through passwordEncoder.md5 when the request object
        // was built; this method only posts the fields.
        TransferInWalletCallback requestCall = new TransferInWalletCallback(BaseDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class TransferInWalletCallback extends TypedResultAdapter<BaseDao> {

        private TransferInWalletCallback(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class TransferInWalletRequest extends RequestParams {

        @ProtoParam(name = "coinAddr")
        String coinAddr;         //用户币种地址

        @ProtoParam(name = "amount")
        String amount;         //金额

        @ProtoParam(name = "fundMd5Pwd")
        String fundMd5Pwd;         //密码

        @ProtoParam(name = "userRemark")
        String userRemark;//备注

        @ProtoParam(name = "token")
        String token;

        /**
         * The fundPwd argument itself is not stored; fundMd5Pwd holds what passwordEncoder.md5
         * returns for it, and that value is posted under the key fundMd5Pwd. All other arguments
         * are stored as given, and a null among them drops that key.
         */
        public TransferInWalletRequest(String coinAddr,
                                       String amount,
                                       String fundPwd,
                                       String userRemark,
                                       String token) {
            this.coinAddr = coinAddr;
            this.amount = amount;
            this.fundMd5Pwd = passwordEncoder.md5(fundPwd);
            this.userRemark = userRemark;
            this.token= token;
        }
    }


    /**
     * 场外划转到钱包
     * @param request
     * 	@ coinAddr：用户币种地址
     *  @ amount：数量
     *  @ fundMd5Pwd：密码
     *  @ userRemark：用户划转至合约账户备注信息
     *  @ coinName : 币种名称
     */
    public void transferInOutWallet(final TransferInOutWalletRequest request, final ResultCallback<TransferInOutDao> callback) {
        String url = baseUrl + transferInOutWalletPath;
        // The reply is a TransferInOutDao rather than the BaseDao used by transferInWallet, and
        // the request adds coinName to the same five fields.
        TransferInOutCallback requestCall = new TransferInOutCallback(TransferInOutDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class TransferInOutCallback extends TypedResultAdapter<TransferInOutDao> {

        private TransferInOutCallback(Class<TransferInOutDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class TransferInOutWalletRequest extends RequestParams {

        @ProtoParam(name = "coinAddr")
        String coinAddr;         //用户币种地址

        @ProtoParam(name = "amount")
        String amount;         //金额

        @ProtoParam(name = "fundMd5Pwd")
        String fundMd5Pwd;         //密码

        @ProtoParam(name = "userRemark")
        String userRemark;//备注

        @ProtoParam(name = "token")
        String token;

        @ProtoParam(name = "coinName")
        String coinName;//币种名称
        public TransferInOutWalletRequest(String coinAddr,
                                          String amount,
                                          String fundPwd,
                                          String userRemark,
                                          String token,
                                          String coinName) {
            this.coinAddr = coinAddr;
            this.amount = amount;
            // Same treatment as in TransferInWalletRequest: only the result of passwordEncoder.md5
            // is kept.
            this.fundMd5Pwd = passwordEncoder.md5(fundPwd);
            this.userRemark = userRemark;
            this.token= token;
            this.coinName = coinName;
        }
    }


    /**
     * 场内转入钱包
     * @param request
     * 	@ amount：数量
     *   coinName：币种名称
     */
    public void outGold(final OutGoldRequest request, final ResultCallback<TransferInOutDao> callback) {
        String url = baseUrl + outGoldPath;
        // outGold, inGold and transferInOutWallet all expect a TransferInOutDao reply, yet each
        // uses its own callback class.
        OutGoldCallback requestCall = new OutGoldCallback(TransferInOutDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class OutGoldCallback extends TypedResultAdapter<TransferInOutDao> {

        private OutGoldCallback(Class<TransferInOutDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class OutGoldRequest extends RequestParams {


        @ProtoParam(name = "amount")
        String amount;         //金额

        /**
         * Unlike the two transfer requests above, this field is posted under the key fundPwdMd5,
         * so the key on the wire differs from the field name.
         */
        @ProtoParam(name = "fundPwdMd5")
        String fundMd5Pwd;         //密码

        @ProtoParam(name = "remark")
        String remark;//备注

        @ProtoParam(name = "coinName")
        String coinName;//币种名称

        @ProtoParam(name = "token")
        String token;

        /**
         * Arguments start with coinName, then amount. The fundMd5Pwd argument is itself passed
         * through passwordEncoder.md5 before it is stored, so the same hashing applies here as in
         * the other transfer requests.
         */
        public OutGoldRequest(String coinName,
                              String amount,
                              String fundMd5Pwd,
                              String remark,
                              String token) {
            this.coinName = coinName;
            this.amount = amount;
            this.fundMd5Pwd = passwordEncoder.md5(fundMd5Pwd);
            this.remark = remark;
            this.token= token;
        }
    }
    /**
     * 场内转出钱包
     * @param request
     * 	@ amount：数量
     *   coinName：币种名称
     */
    public void inGold(final InGoldRequest request, final ResultCallback<TransferInOutDao> callback) {
        String url = baseUrl + inGoldPath;
        InGoldCallback requestCall = new InGoldCallback(TransferInOutDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class InGoldCallback extends TypedResultAdapter<TransferInOutDao> {

        private InGoldCallback(Class<TransferInOutDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class InGoldRequest extends RequestParams {

        @ProtoParam(name = "amount")
        String amount;    //金额

        @ProtoParam(name = "coinName")
        String coinName;    //币种名称

        /**
         * Takes amount before coinName, the opposite order from OutGoldRequest, and carries no
         * password, remark or token, so only these two keys can be posted.
         */
        public InGoldRequest(String amount,
                             String coinName
        ) {
            this.coinName = coinName;
            this.amount = amount;

        }
    }

    /**
     * 查询钱包充币地址
     * @param request
     * 	 @ token
     *
     */
    public void queryWalletAddr(final WalletAddrRequest request, final ResultCallback<CoinAddrDao> callback) {
        String url = baseUrl + walletAddrPath;
        CoinAddrCallback requestCall = new CoinAddrCallback(CoinAddrDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class CoinAddrCallback extends TypedResultAdapter<CoinAddrDao> {

        private CoinAddrCallback(Class<CoinAddrDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Only the token is posted; the request names no coin.
     */
    public static class WalletAddrRequest extends RequestParams {

        @ProtoParam(name = "token")
        String token;

        public WalletAddrRequest(String token
        ) {
            this.token = token;

        }
    }

    /**
     * 通过充币地址查询链上地址
     */
    public void isCoinAddrInWallet(final IsCoinAddrInWalletRequest request, final ResultCallback<IsCoinAddrInWalletDao> callback) {
        String url = baseUrl + isCoinAddrInWalletPath;
        IsCoinAddrInWalletCallback requestCall = new IsCoinAddrInWalletCallback(IsCoinAddrInWalletDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }
    private class IsCoinAddrInWalletCallback extends TypedResultAdapter<IsCoinAddrInWalletDao> {

        private IsCoinAddrInWalletCallback(Class<IsCoinAddrInWalletDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * The two-argument constructor keeps coinName as the empty string, so the key is still posted
     * with an empty value. The three-argument one chains to it and then overwrites coinName, and a
     * null there removes the key.
     */
    public static class IsCoinAddrInWalletRequest extends RequestParams {

        @ProtoParam(name = "coinAddr")
        String coinAddr;    //链上地址
        @ProtoParam(name = "token")
        String token;
        @ProtoParam(name = "coinName")
        String coinName = "";    //币种名称

        public IsCoinAddrInWalletRequest(String coinAddr,
                                         String token
        ) {
            this.coinAddr = coinAddr;
            this.token = token;
        }
        public IsCoinAddrInWalletRequest(String coinAddr,
                                         String token,
                                         String coinName
        ) {
            this(coinAddr,token);
            this.coinName = coinName;
        }
    }



    /**
     * 根据闪兑币种名称获取交易记录列表
     */
    public void queryTradeList(final TradeListRequest request, final ResultCallback<TradeHistoryDao> callback) {
        String url = baseUrl + tradeListPath;
        TradeListCallback requestCall = new TradeListCallback(TradeHistoryDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class TradeListCallback extends TypedResultAdapter<TradeHistoryDao> {

        private TradeListCallback(Class<TradeHistoryDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * transferType and coinId default to the empty string and are posted empty when not set. The
     * four-argument constructor overwrites transferType, and the five-argument one chains to it
     * and then sets coinId. For example, ("1", "20", token, "") posts pageNum=1, pageSize=20,
     * token, transferType="" and coinId="".
     */
    public static class TradeListRequest extends RequestParams {

        @ProtoParam(name = "transferType")
        String transferType = "";    //交易类型
        @ProtoParam(name = "coinId")
        String coinId = "";    //币种ID
        @ProtoParam(name = "pageNum")
        String pageNum;    //分页页数
        @ProtoParam(name = "pageSize")
        String pageSize;    //分页条数
        @ProtoParam(name = "token")
        String token;

        public TradeListRequest(String pageNum,
                                String pageSize,
                                String token,
                                String transferType
        ) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
            this.token = token;
            this.transferType = transferType;
        }

        public TradeListRequest(String pageNum,
                                String pageSize,
                                String token,
                                String transferType,
                                String coinId
        ) {
            this(pageNum,pageSize,token,transferType);
            this.coinId = coinId;
        }
    }


    /**
     * 查询奖励历史
     */
    public void queryPrizeList(final HashMap<String,String> request, final ResultCallback<ProfitHistoryDao> callback) {
        // Bypasses RequestParams: the caller builds the parameter map directly, and it goes to
        // HttpUtil.getAsync rather than postAsync.
        String url = gamepetUrl + prizeListPath;
        ProfitHistoryCallback requestCall = new ProfitHistoryCallback(ProfitHistoryDao.class, callback);
        HttpUtil.getAsync(url, request, requestCall);
    }

    /**
     * Shared by queryPrizeList and queryGameInit, so both replies are typed as ProfitHistoryDao.
     */
    private class ProfitHistoryCallback extends TypedResultAdapter<ProfitHistoryDao> {

        private ProfitHistoryCallback(Class<ProfitHistoryDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * 游戏初始化
     */
    public void queryGameInit(final HashMap<String,String> request, final ResultCallback<ProfitHistoryDao> callback) {
        // The path is written inline rather than kept in a field, and this call reuses the same
        // callback type and reply class as queryPrizeList.
        String url = gamepetUrl + "app/gameInit";
        ProfitHistoryCallback requestCall = new ProfitHistoryCallback(ProfitHistoryDao.class, callback);
        HttpUtil.getAsync(url, request, requestCall);
    }


    /**
     * 根据recdId闪兑币种名称获取交易记录列表
     */
    public void queryTradeDetail(final TradeDetailRequest request, final ResultCallback<TradeHistoryDetailDao> callback) {
        String url = baseUrl + tradeDetailPath;
        TradeDetailCallback requestCall = new TradeDetailCallback(TradeHistoryDetailDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class TradeDetailCallback extends TypedResultAdapter<TradeHistoryDetailDao> {

        private TradeDetailCallback(Class<TradeHistoryDetailDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    public static class TradeDetailRequest extends RequestParams {

        /**
         * The Java field is recordId, but the posted key is recdId, the name given in the
         * ProtoParam annotation.
         */
        @ProtoParam(name = "recdId")
        String recordId;

        public TradeDetailRequest(String recordId) {
            this.recordId = recordId;
        }
    }


    /**
     *  清算地址列表
     */
    public void queryWalletAddrs(final WalletAddrsRequest request, final ResultCallback<WalletListDao> callback) {
        String url = baseUrl + walletAddrsPath;
        WalletListCallback requestCall = new WalletListCallback(WalletListDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class WalletListCallback extends TypedResultAdapter<WalletListDao> {

        private WalletListCallback(Class<WalletListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Has no annotated fields, so toParamMap yields an empty map for it.
     */
    public static class WalletAddrsRequest extends RequestParams {

    }



    /**
     * 检测审核实名认证状态
     */
    public void checkAuditRealAuth(final CheckAuditRealAuthRequest request, final ResultCallback<BaseDao> callback) {
        String url = baseUrl + checkAuditRealAuthPath;
        // Only a BaseDao is expected back, with no result type specific to this check.
        CheckAuditRealAuthCallback requestCall = new CheckAuditRealAuthCallback(BaseDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class CheckAuditRealAuthCallback extends TypedResultAdapter<BaseDao> {

        private CheckAuditRealAuthCallback(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Posts amount and coinId only, with no token field.
     */
    public static class CheckAuditRealAuthRequest extends RequestParams {

        @ProtoParam(name = "amount")
        String amount;    //提币数量

        @ProtoParam(name = "coinId")
        String coinId;    //币种ID

        public CheckAuditRealAuthRequest(String amount,
                                         String coinId
        ) {
            this.amount = amount;
            this.coinId = coinId;
        }
    }

    /**
     *   获取全部交易类型列表
     */
    public void queryTransferTypeList(final TransferTypeListRequest request, final ResultCallback<TradeTypeListDao> callback) {
        String url = baseUrl + transferTypeListPath;
        TradeTypeListCallback requestCall = new TradeTypeListCallback(TradeTypeListDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class TradeTypeListCallback extends TypedResultAdapter<TradeTypeListDao> {

        private TradeTypeListCallback(Class<TradeTypeListDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Like WalletAddrsRequest, it declares no fields, so toParamMap returns an empty map.
     */
    public static class TransferTypeListRequest extends RequestParams {

    }



    /**
     *   切换是否关注币种
     *   @ status 状态
     *   @ coinId 币种id
     */
    public void changeCoinFollowStatus(final ChangeCoinFollowStatusRequest request, final ResultCallback<BaseDao> callback) {
        String url = baseUrl + changeCoinFollowStatusPath;
        ChangeCoinFollowStatusCallback requestCall = new ChangeCoinFollowStatusCallback(BaseDao.class, callback);
        HttpUtil.postAsync(url, request, requestCall);
    }

    private class ChangeCoinFollowStatusCallback extends TypedResultAdapter<BaseDao> {

        private ChangeCoinFollowStatusCallback(Class<BaseDao> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    /**
     * Both values are passed as strings exactly as the caller gives them; this class places no
     * limit on what status may hold.
     */
    public static class ChangeCoinFollowStatusRequest extends RequestParams {

        @ProtoParam(name = "status")
        String status;

        @ProtoParam(name = "coinId")
        String coinId;

        public ChangeCoinFollowStatusRequest(String status,
                                             String coinId
        ) {
            this.status = status;
            this.coinId = coinId;
        }
    }
}
