/*
 * Red packet calls: fetching the user's coin info and packet rules, creating a packet, listing the
 * user's packets, and listing the receipts of one packet. Each method posts its request to baseUrl
 * plus a fixed path and hands the reply to a TypedResultAdapter subclass for its DAO. Creation is
 * the only request that transforms its input: the fund password goes through the shared
 * passwordHasher.md5 before it is stored.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.CoinBalanceSimpleDao;
import com.belveria.wallet.dao.CreateRedPacketDao;
import com.belveria.wallet.dao.RedPacketDetailDao;
import com.belveria.wallet.dao.RedPacketHistoryDao;
import com.belveria.wallet.utils.CryptoUtils;
import com.belveria.wallet.utils.HttpUtil;

public class RedPacketProto extends ProtoBase {

    /**
     * Static, so the static nested CreateRedPacketRequest can reach it without an outer instance;
     * every request shares this one hasher.
     */
    private static CryptoUtils passwordHasher = new CryptoUtils();

    private final String userCoinInfoPath = "redenvlp/getUserCoinInfoAndRedenvlpRule.do";
    private final String createRedPacketPath = "redenvlp/createRedenvlp.do";
    private final String redPacketListPath = "redenvlp/getRedenvlpMainList.do";
    /**
     * Only the receive-list path sits under open/.
     */
    private final String receiveRedPacketListPath = "redenvlp/open/getReceiveRedenvlpList.do";

    /**
     * 获取用户币种信息
     */
    public void getUserCoinInfo(UserCoinInfoRequest params, ResultCallback<CoinBalanceSimpleDao> callback) {
        // Empty request; coin info and rules arrive as CoinBalanceSimpleDao.
        HttpUtil.postAsync(baseUrl + userCoinInfoPath, params, new CoinBalanceCallback(CoinBalanceSimpleDao.class, callback));
    }

    /**
     * 红包发放
     */
    public void createRedPacket(CreateRedPacketRequest params, ResultCallback<CreateRedPacketDao> callback) {
        // The request already holds the hashed password; the reply comes back as
        // CreateRedPacketDao.
        HttpUtil.postAsync(baseUrl + createRedPacketPath, params, new CreateRedPacketCallback(CreateRedPacketDao.class, callback));
    }

    /**
     * 红包账单
     */
    public void getRedPacketList(RedPacketListRequest params, ResultCallback<RedPacketHistoryDao> callback) {
        HttpUtil.postAsync(baseUrl + redPacketListPath, params, new RedPacketHistoryCallback(RedPacketHistoryDao.class, callback));
    }

    /**
     * 红包账单详情
     */
    public void getReceiveRedPacketList(ReceiveRedPacketListRequest params, ResultCallback<RedPacketDetailDao> callback) {
        // Pages through the receipts of the packet given by redenvlpMainId; the reply is parsed as
        // RedPacketDetailDao.
        HttpUtil.postAsync(baseUrl + receiveRedPacketListPath, params, new ReceiveRedPacketListCallback(RedPacketDetailDao.class, callback));
    }

    private class ReceiveRedPacketListCallback extends TypedResultAdapter<RedPacketDetailDao> {
        private ReceiveRedPacketListCallback(Class<RedPacketDetailDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class ReceiveRedPacketListRequest extends RequestParams {
        @ProtoParam(name = "pageNum")
        String pageNum;

        @ProtoParam(name = "pageSize")
        String pageSize;

        /**
         * The field name says redPacket, but the wire key keeps redenvlpMainId, matching the
         * spelling in the server paths.
         */
        @ProtoParam(name = "redenvlpMainId")
        String redPacketMainId;

        public ReceiveRedPacketListRequest(String pageNum, String pageSize, String redPacketMainId) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
            this.redPacketMainId = redPacketMainId;
        }
    }

    private class RedPacketHistoryCallback extends TypedResultAdapter<RedPacketHistoryDao> {
        private RedPacketHistoryCallback(Class<RedPacketHistoryDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class RedPacketListRequest extends RequestParams {

        /**
         * The empty default never survives: the only constructor always assigns type, even when
         * the argument is null.
         */
        @ProtoParam(name = "type")
        String type = "";

        @ProtoParam(name = "pageNum")
        String pageNum;

        @ProtoParam(name = "pageSize")
        String pageSize;

        /**
         * Argument order is pageNum, pageSize, type, which differs from the field order above.
         */
        public RedPacketListRequest(String pageNum, String pageSize, String type) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
            this.type = type;
        }
    }

    private class CreateRedPacketCallback extends TypedResultAdapter<CreateRedPacketDao> {
        private CreateRedPacketCallback(Class<CreateRedPacketDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

    public static class CreateRedPacketRequest extends RequestParams {

        @ProtoParam(name = "coinId")
        String coinId;

        @ProtoParam(name = "amount")
        String amount;

        @ProtoParam(name = "num")
        String num;

        @ProtoParam(name = "content")
        String content;

        @ProtoParam(name = "fundPwdMd5")
        String fundPwdMd5;

        /**
         * Takes the plain fund password; amount and num stay strings and pass through unchanged.
         */
        public CreateRedPacketRequest(String coinId, String amount, String num, String content, String fundPwd) {
            this.coinId = coinId;
            this.amount = amount;
            this.num = num;
            this.content = content;
            // Only the result of passwordHasher.md5 is stored, under the key fundPwdMd5; the plain
            // password is not kept in the request.
            this.fundPwdMd5 = passwordHasher.md5(fundPwd);
        }
    }

    public static class UserCoinInfoRequest extends RequestParams {

    }

    private class CoinBalanceCallback extends TypedResultAdapter<CoinBalanceSimpleDao> {
        private CoinBalanceCallback(Class<CoinBalanceSimpleDao> type, ResultCallback callback) {
            super(type, callback);
        }
    }

}
