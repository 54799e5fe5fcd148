/*
 * Quick coin-to-coin conversion calls: list convertible coins, get conversion info for one coin,
 * perform a conversion, and page through past conversions. Each posts a RequestParams subclass to
 * baseUrl plus its path and returns the parsed DAO through ResultCallback. Only the
 * convertible-coin path sits under wallet/open/.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.quickexchange.QuickExchangeCoinListDao;
import com.belveria.wallet.dao.quickexchange.QuickExchangeRecordListDao;
import com.belveria.wallet.dao.quickexchange.ToQuickExchangeCoinListDao;
import com.belveria.wallet.utils.HttpUtil;

public class QuickExchangeProto extends ProtoBase {
    private final String convertableCoinPath = "wallet/open/getConvertableCoin.do";
    private final String convertInfoPath = "wallet/getConvertInfo.do";
    private final String convertCoinPath = "wallet/convertCoin.do";
    private final String convertListPath = "wallet/getConvertList.do";

    public void getConvertableCoin(ConvertableCoinRequest params, ResultCallback<QuickExchangeCoinListDao> callback) {
        // type is the only input; the list arrives as QuickExchangeCoinListDao.
        HttpUtil.postAsync(baseUrl + convertableCoinPath, params, new ConvertableCoinCallback(QuickExchangeCoinListDao.class, callback));
    }

    public void getConvertInfo(ConvertInfoRequest params, ResultCallback<ToQuickExchangeCoinListDao> callback) {
        // Sends only coinId; the reply is parsed as ToQuickExchangeCoinListDao.
        HttpUtil.postAsync(baseUrl + convertInfoPath, params, new ToConvertCoinListCallback(ToQuickExchangeCoinListDao.class, callback));
    }

    public void convertCoin(ConvertCoinRequest params, ResultCallback<BaseDao> callback) {
        // Requests a conversion from fromCoinId to toCoinId for amount; only a BaseDao comes back,
        // so no balances are returned here.
        HttpUtil.postAsync(baseUrl + convertCoinPath, params, new ConvertCallback(BaseDao.class, callback));
    }

    public void getConvertList(QuickExchangeRecordRequest params, ResultCallback<QuickExchangeRecordListDao> callback) {
        // Pages by date, pageNum and pageSize; the records arrive as QuickExchangeRecordListDao.
        HttpUtil.postAsync(baseUrl + convertListPath, params, new QuickExchangeRecordCallback(QuickExchangeRecordListDao.class, callback));
    }

    private class QuickExchangeRecordCallback extends TypedResultAdapter<QuickExchangeRecordListDao> {

        private QuickExchangeRecordCallback(Class<QuickExchangeRecordListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    /**
     * Page number and size are strings, so callers format them; nothing here checks ranges or
     * whether date is set.
     */
    public static class QuickExchangeRecordRequest extends RequestParams {

        @ProtoParam(name = "date")
        String date;

        @ProtoParam(name = "pageNum")
        String pageNum;

        @ProtoParam(name = "pageSize")
        String pageSize;

        public QuickExchangeRecordRequest(String date, String pageNum, String pageSize) {
            this.date = date;
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }

    private class ConvertCallback extends TypedResultAdapter<BaseDao> {

        private ConvertCallback(Class<BaseDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    /**
     * amount is a string, kept exactly as the caller formatted it, so this class does no numeric
     * rounding.
     */
    public static class ConvertCoinRequest extends RequestParams {

        @ProtoParam(name = "fromCoinId")
        String fromCoinId;

        @ProtoParam(name = "toCoinId")
        String toCoinId;

        @ProtoParam(name = "amount")
        String amount;

        /**
         * Arguments are stored in the order from, to, amount; swapping the first two reverses the
         * conversion.
         */
        public ConvertCoinRequest(String fromCoinId, String toCoinId, String amount) {
            this.fromCoinId = fromCoinId;
            this.toCoinId = toCoinId;
            this.amount = amount;
        }
    }

    private class ToConvertCoinListCallback extends TypedResultAdapter<ToQuickExchangeCoinListDao> {

        private ToConvertCoinListCallback(Class<ToQuickExchangeCoinListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class ConvertInfoRequest extends RequestParams {

        @ProtoParam(name = "coinId")
        String coinId;

        public ConvertInfoRequest(String coinId) {
            this.coinId = coinId;
        }
    }

    private class ConvertableCoinCallback extends TypedResultAdapter<QuickExchangeCoinListDao> {

        private ConvertableCoinCallback(Class<QuickExchangeCoinListDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class ConvertableCoinRequest extends RequestParams {

        /**
         * Sent under the key type; the constructor stores it without checking.
         */
        @ProtoParam(name = "type")
        String type;

        public ConvertableCoinRequest(String type) {
            this.type = type;
        }

    }
}
