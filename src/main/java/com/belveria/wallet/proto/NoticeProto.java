/*
 * Wraps four notice-record endpoints, all posted under the full baseUrl. One pages through the
 * user's latest notice records, and three update a record's state and report a BaseDao. Each
 * method pairs a RequestParams subclass with a TypedResultAdapter bound to the expected DAO, so
 * results arrive only through the caller's callback.
 */
package com.belveria.wallet.proto;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.NoticeRecordListDao;
import com.belveria.wallet.utils.HttpUtil;

public class NoticeProto extends ProtoBase {
    private final String noticeListPath = "appUserNoticeRecd/getLastUserNoticeRecdList.do";
    private final String readPath = "appUserNoticeRecd/updateUserNoticeRecdIsRead.do";
    private final String sysStatusPath = "appUserNoticeRecd/updateUserNoticeRecdSysStatus.do";
    private final String lastReadPath = "appUserNoticeRecd/updateSysNoticeLastIsRead.do";

    /**
     * Pages through notice records using int paging values, unlike the String paging fields in the
     * cloud requests.
     */
    public void fetchNoticeList(final NoticeListRequest request,
                          final ResultCallback<NoticeRecordListDao> callback) {
        HttpUtil.postAsync(baseUrl + noticeListPath,
                request,
                new NoticeListCallback(NoticeRecordListDao.class, callback));
    }

    /**
     * Marks one record read, identified only by recdId.
     */
    public void markNoticeRead(final ReadRequest request,
            final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + readPath,
                request,
                new ReadCallback(BaseDao.class, callback));
    }
    /**
     * Keyed by noticeInfoId rather than the recdId used by markNoticeRead and updateSysStatus.
     */
    public void markLastRead(final LastReadRequest request,
            final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + lastReadPath,
                request,
                new LastReadCallback(BaseDao.class, callback));
    }

    /**
     * Sends only recdId; no status value is part of the request.
     */
    public void updateSysStatus(final SysStatusRequest request,
            final ResultCallback<BaseDao> callback) {
        HttpUtil.postAsync(baseUrl + sysStatusPath,
                request,
                new SysStatusCallback(BaseDao.class, callback));
    }

    private class SysStatusCallback extends
            TypedResultAdapter<BaseDao> {

        private SysStatusCallback(Class<BaseDao> clz,
                                   final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class SysStatusRequest extends RequestParams {
        @ProtoParam(name = "recdId")
        String recdId;

        public SysStatusRequest(String recdId) {
            this.recdId = recdId;
        }
    }
    private class LastReadCallback extends
            TypedResultAdapter<BaseDao> {

        private LastReadCallback(Class<BaseDao> clz,
                                   final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class LastReadRequest extends RequestParams {
        @ProtoParam(name = "noticeInfoId")
        String noticeInfoId;

        public LastReadRequest(String noticeInfoId) {
            this.noticeInfoId = noticeInfoId;
        }
    }

    private class ReadCallback extends
            TypedResultAdapter<BaseDao> {

        private ReadCallback(Class<BaseDao> clz,
                                      final ResultCallback cb) {
            super(clz, cb);
        }
    }

    public static class ReadRequest extends RequestParams {
        @ProtoParam(name = "recdId")
        String recdId;

        public ReadRequest(String recdId) {
            this.recdId = recdId;
        }
    }

    private class NoticeListCallback extends
            TypedResultAdapter<NoticeRecordListDao> {

        private NoticeListCallback(Class<NoticeRecordListDao> clz,
                                      final ResultCallback cb) {
            super(clz, cb);
        }
    }

    /**
     * Holds its paging values as ints. For example, new NoticeListRequest(1, 20) sends pageNum 1
     * and pageSize 20.
     */
    public static class NoticeListRequest extends RequestParams {
        @ProtoParam(name = "pageNum")
        int pageNum;
        @ProtoParam(name = "pageSize")
        int pageSize;

        public NoticeListRequest(int pageNum, int pageSize) {
            this.pageNum = pageNum;
            this.pageSize = pageSize;
        }
    }
}
