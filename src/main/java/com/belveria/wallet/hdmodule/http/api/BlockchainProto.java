/*
 * Builds GET and POST URLs for the blockchain.info API and hands each one to HttpUtil, together
 * with a typed adapter that turns the response into the matching entity. The host is chosen once
 * per instance: the field initializers call switchEnvironment() and pick the main or the testnet
 * host. getUnspentOutputs is the one method that reads local state, looking up stored child
 * addresses in preferences before it builds its URL. Every request is asynchronous, so results
 * arrive only through the supplied ResultCallback or HttpCallback.
 */
package com.belveria.wallet.hdmodule.http.api;

import android.content.Context;
import android.text.TextUtils;

import com.belveria.wallet.hdmodule.constants.WalletConstants;
import com.belveria.wallet.hdmodule.http.data.entity.AddressBalanceMapEntity;
import com.belveria.wallet.hdmodule.http.data.entity.AddressInfoEntity;
import com.belveria.wallet.hdmodule.http.data.entity.AddressListEntity;
import com.belveria.wallet.hdmodule.http.data.entity.BlockInfoEntity;
import com.belveria.wallet.hdmodule.http.data.entity.TxDetailEntity;
import com.belveria.wallet.hdmodule.http.data.entity.UnspentListEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.ProtoParam;
import com.belveria.wallet.proto.RequestParams;
import com.belveria.wallet.utils.HttpUtil;
import com.belveria.wallet.utils.SpUtil;

import java.util.List;

/**
 * api of blockchain.info
 */
public class BlockchainProto extends ProtoBase {
    private String TAG = "HDProto";

    private String BTC_API_URL = switchEnvironment() ? "https://chain.api.btc.com/v3/" : "https://tchain.api.btc.com/v3/";
    /**
     * Fixed when the instance is built: if switchEnvironment() returns true, the main host is
     * used, and if it returns false, the testnet host is used. Every request below starts its URL
     * with this value.
     */
    private String BLOCKCHAIN_API_URL = switchEnvironment() ? "https://blockchain.info/" : "https://testnet.blockchain.info/";

    /**
     * balance
     *
     * @param callback AddressBalanceMapEntity
     */
    public void getBalance(final String address, final ResultCallback<AddressBalanceMapEntity> callback) {
        StringBuilder sb = new StringBuilder();
        // The address is placed into the active parameter without encoding, so it must already be
        // URL-safe.
        sb.append(BLOCKCHAIN_API_URL).append("balance").append("?active=").append(address);
        HttpUtil.getAsyncWithCallback(sb.toString(), new BtcBalanceCallback(AddressBalanceMapEntity.class, callback), true);
    }

    /**
     * get tx record of given btc address, page by page
     *
     * @param callback AddressInfoEntity
     */
    public void getTransactions(final String address, final int page, final int offset, final ResultCallback<AddressInfoEntity> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BLOCKCHAIN_API_URL).append("rawaddr/").append(address);
        sb.append("?limit=").append(offset);
        // The page number is 1-based and is turned into a skip count. For example, page 3 with
        // offset 20 gives limit=20&offset=40, while page 1 gives offset 0.
        sb.append("&offset=").append(offset * (page - 1));
        HttpUtil.getAsyncWithCallback(sb.toString(), new RawAddrCallback(AddressInfoEntity.class, callback), false);
    }

    /**
     * get raw tx detail
     *
     * @param callback TxDetailEntity
     */
    public void getRawTransaction(String hash, final ResultCallback<TxDetailEntity> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BLOCKCHAIN_API_URL).append("rawtx/").append(hash);
        HttpUtil.getAsyncWithCallback(sb.toString(), new RawTxCallback(TxDetailEntity.class, callback), false);
    }

    /**
     * get latest block Information
     *
     * @param callback BlockInfoEntity
     */
    public void getLatestBlock(final ResultCallback<BlockInfoEntity> callback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BLOCKCHAIN_API_URL).append("latestblock");
        HttpUtil.getAsyncWithCallback(sb.toString(), new LatestBlockCallback(BlockInfoEntity.class, callback), false);
    }

    /**
     * unspent list of a btc address, or of its stored child addresses
     *
     * @param callback UnspentListEntity
     */
    public void getUnspentOutputs(Context context, String address, final ResultCallback<UnspentListEntity> callback) {
        // The value stored under BTC_CHILD_LIST_PREFIX plus the address is appended verbatim to
        // the active parameter, so it has to be stored already in the form that parameter accepts.
        // If the entry is absent or empty, the request falls back to the single address.
        String childAddress = SpUtil.getString2(context, WalletConstants.BTC_CHILD_LIST_PREFIX + address, "");
        if (TextUtils.isEmpty(childAddress)) {
            childAddress = address;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(BLOCKCHAIN_API_URL).append("unspent").append("?active=").append(childAddress);
        HttpUtil.getAsyncWithCallback(sb.toString(), new UnspentCallback(UnspentListEntity.class, callback), false);
    }

    /**
     * multi btc address info list
     *
     * @param addressList
     * @param callback    AddressListEntity
     */
    public void getMultiAddress(List<String> addressList, final ResultCallback<AddressListEntity> callback) {
        StringBuilder sb = new StringBuilder();
        // If the list is null or empty, or its first entry is empty, the method returns without
        // sending a request, and the callback is then never called.
        if (addressList == null || addressList.size() == 0 || TextUtils.isEmpty(addressList.get(0))) {
            return;
        }
        sb.append(addressList.get(0));
        // Empty entries after the first are skipped and the rest are joined with a pipe, so ["a",
        // "", "b"] becomes active=a|b.
        for (int i = 1, count = addressList.size(); i < count; i++) {
            if (!TextUtils.isEmpty(addressList.get(i))) {
                sb.append("|").append(addressList.get(i));
            }
        }
        String url = BLOCKCHAIN_API_URL + "multiaddr?active=" + sb.toString();
        HttpUtil.getAsyncWithCallback(url, new MultiAddrCallback(AddressListEntity.class, callback), false);
    }

    /**
     * request class
     */
    public static class PushTxRequest extends RequestParams {
        @ProtoParam(name = "tx")
        String rawTx;

        public PushTxRequest(String rawTx) {
            this.rawTx = rawTx;
        }
    }

    /**
     * push raw tx to blockchain
     *
     * @param request
     */
    public void pushTx(PushTxRequest request, HttpUtil.HttpCallback httpCallback) {
        StringBuilder sb = new StringBuilder();
        sb.append(BLOCKCHAIN_API_URL).append("pushtx");
        // Posts the request object to pushtx. The outcome reaches the caller only through the raw
        // HttpCallback, not through a typed ResultCallback.
        HttpUtil.postRawAsync(sb.toString(), request, httpCallback, false, "");
    }

    /**
     * Each adapter below only binds one entity class to the caller's callback by passing both to
     * TypedResultAdapter. Each request method picks the adapter that matches the response body it
     * expects.
     */
    private class MultiAddrCallback extends TypedResultAdapter<AddressListEntity> {
        private MultiAddrCallback(Class<AddressListEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class UnspentCallback extends TypedResultAdapter<UnspentListEntity> {
        private UnspentCallback(Class<UnspentListEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class LatestBlockCallback extends TypedResultAdapter<BlockInfoEntity> {
        private LatestBlockCallback(Class<BlockInfoEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class RawTxCallback extends TypedResultAdapter<TxDetailEntity> {
        private RawTxCallback(Class<TxDetailEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class RawAddrCallback extends TypedResultAdapter<AddressInfoEntity> {
        private RawAddrCallback(Class<AddressInfoEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class BtcBalanceCallback extends TypedResultAdapter<AddressBalanceMapEntity> {
        private BtcBalanceCallback(Class<AddressBalanceMapEntity> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }

    private class StringCallback extends TypedResultAdapter<String> {
        private StringCallback(Class<String> clazz, ResultCallback callback) {
            super(clazz, callback);
        }
    }


}
