/*
 * Wraps the Etherscan account and proxy endpoints, plus two calls to the app's own service. Each
 * method builds its GET query string by hand and hands it to HttpUtil with a typed adapter that
 * maps the reply onto an entity. The Etherscan calls share BASE_URL, which is chosen once per
 * instance from switchEnvironment(), and each ends with the apikey parameter; the coin-info calls
 * use the inherited baseUrl instead. Responses arrive asynchronously through the given
 * ResultCallback, and no state is kept between calls.
 */
package com.belveria.wallet.hdmodule.http.api;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.hdmodule.http.data.entity.Balance;
import com.belveria.wallet.hdmodule.http.data.entity.CoinInfo;
import com.belveria.wallet.hdmodule.http.data.entity.RpcResponseEntity;
import com.belveria.wallet.hdmodule.http.data.entity.StatusResultEntity;
import com.belveria.wallet.hdmodule.http.data.entity.TxList;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RequestParams;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.HttpUtil;

public class EtherscanProto extends ProtoBase {
    public static final String API_VERSION = "1";
    private String TAG = "HDEthProto";
    private final String API_KEY = "YOUR_ETHERSCAN_API_KEY";
    /**
     * If switchEnvironment() returns true, the mainnet host is used, and if it returns false, the
     * Rinkeby host is used. The value already ends with "?", so each method appends its first
     * parameter without a separator.
     */
    private String BASE_URL = switchEnvironment() ? "https://api.etherscan.io/api?" : "https://api-rinkeby.etherscan.io/api?";

    /**
     * get the balance of address
     *
     * @param address
     * @param callback
     */
    public void getBalance(final String address, final ResultCallback<Balance> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL);
        sb.append("module=account&action=balance");
        sb.append("&address=").append(address);
        // tag=latest asks for the balance at the newest block. The address and the key are
        // appended without encoding.
        sb.append("&tag=latest");
        sb.append("&apikey=").append(API_KEY);
        HttpUtil.getAsyncWithCallback(sb.toString(), new BalanceCallback(Balance.class, callback), false);
    }

    /**
     * get tx record of given address, latest first
     *
     * @param callback
     */
    public void getTransactions(final String address, final int page, final int offset, final ResultCallback<TxList> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL);
        sb.append("module=account&action=txlist");
        sb.append("&address=").append(address);
        // The block range 0 to 99999999 with sort=desc returns the newest transactions first. Page
        // and offset are passed through as given, so page 2 with offset 10 asks for the second
        // group of ten.
        sb.append("&startblock=0");
        sb.append("&endblock=99999999");
        sb.append("&page=").append(page);
        sb.append("&offset=").append(offset);
        sb.append("&sort=desc");
        sb.append("&apikey=").append(API_KEY);
        HttpUtil.getAsyncWithCallback(sb.toString(), new TxListCallback(TxList.class, callback), false);
    }

    /**
     * get tx record of given erc20 token which belongs to given address
     *
     * @param address
     * @param contractAddress
     * @param page
     * @param offset
     * @param callback
     */
    public void getTokenTransactions(final String address, final String contractAddress, final int page, final int offset, final ResultCallback<TxList> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL);
        // Unlike getTransactions, this sets no block range and narrows the tokentx results to the
        // one contractaddress. Both calls reuse TxListCallback, so token transfers and plain
        // transfers share the TxList entity.
        sb.append("module=account&action=tokentx");
        sb.append("&contractaddress=").append(contractAddress);
        sb.append("&address=").append(address);
        sb.append("&page=").append(page);
        sb.append("&offset=").append(offset);
        sb.append("&sort=desc");
        sb.append("&apikey=").append(API_KEY);
        HttpUtil.getAsyncWithCallback(sb.toString(), new TxListCallback(TxList.class, callback), false);
    }

    /**
     * get the balance of given address of given erc20 token
     *
     * @param address
     * @param contractAddress
     * @param callback
     */
    public void getTokenBalance(final String address, final String contractAddress, final ResultCallback<StatusResultEntity> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL);
        // The query mirrors getBalance apart from the contract address, but the reply is parsed as
        // a StatusResultEntity rather than a Balance.
        sb.append("module=account&action=tokenbalance");
        sb.append("&contractaddress=").append(contractAddress);
        sb.append("&address=").append(address);
        sb.append("&tag=latest");
        sb.append("&apikey=").append(API_KEY);
        HttpUtil.getAsyncWithCallback(sb.toString(), new TokenBalanceCallback(StatusResultEntity.class, callback), false);
    }

    /**
     * query coin info of the given contract from service
     *
     * @param contract
     * @param callback
     */
    public void getCoinInfo(final String contract, final ResultCallback<CoinInfo> callback) {
        StringBuilder sb = new StringBuilder();
        // Uses the inherited baseUrl, not BASE_URL, so this request goes to the app's own service.
        // The app's version name is sent as version, and the OS version is sent as plat with an
        // adr_ prefix.
        sb.append(baseUrl);
        sb.append("wallet/open/queryCoinInfo.do?value=").append(contract);
        sb.append("&version=").append(AppUtils.getVersionName(BaseApplication.getAppContext()));
        sb.append("&plat=").append("adr_").append(AppUtils.getOsVersion());
        HttpUtil.getAsyncWithCallback(sb.toString(), new CoinInfoCallback(CoinInfo.class, callback), false);
    }

    /**
     * get default coin info from service
     *
     * @param callback
     */
    public void getDefaultCoinInfo(final ResultCallback<CoinInfo> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("wallet/open/queryDefaultCoinInfo.do");
        // Posts an empty RequestParams, so the server receives no arguments, and its reply is
        // parsed into CoinInfo.
        HttpUtil.postAsync(sb.toString(), new RequestParams(), new DefaultCoinInfoCallback(CoinInfo.class, callback));
    }

    /**
     * send tx to eth chain
     *
     * @param hex signature
     */
    public void sendRawTransaction(String hex, final ResultCallback<RpcResponseEntity> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL);
        sb.append("module=proxy&action=eth_sendRawTransaction");
        // The signed transaction hex is sent as a query parameter of a GET request through the
        // proxy module, and the reply is parsed as a RpcResponseEntity.
        sb.append("&hex=").append(hex);
        sb.append("&apikey=").append(API_KEY);
        HttpUtil.getAsyncWithCallback(sb.toString(), new SendRawTxCallback(RpcResponseEntity.class, callback), false);
    }


    /**
     * Each adapter only pairs its entity class with the caller's callback through
     * TypedResultAdapter. CoinInfoCallback and DefaultCoinInfoCallback both parse into CoinInfo.
     */
    private class SendRawTxCallback extends TypedResultAdapter<RpcResponseEntity> {
        private SendRawTxCallback(Class<RpcResponseEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class DefaultCoinInfoCallback extends TypedResultAdapter<CoinInfo> {
        private DefaultCoinInfoCallback(Class<CoinInfo> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class CoinInfoCallback extends TypedResultAdapter<CoinInfo> {
        private CoinInfoCallback(Class<CoinInfo> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class TokenBalanceCallback extends TypedResultAdapter<StatusResultEntity> {
        private TokenBalanceCallback(Class<StatusResultEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class TxListCallback extends TypedResultAdapter<TxList> {
        private TxListCallback(Class<TxList> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class BalanceCallback extends TypedResultAdapter<Balance> {
        private BalanceCallback(Class<Balance> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }
}
