/*
 * Keeps the saved unread-notice count and the launcher badge in step with the server, and sends
 * read marks for notices opened from a push. updateUnreadNoticeNum asks for the notice list and
 * stores the server's size field. markSystemNoticesRead calls it after a successful read mark, so
 * a fresh count follows each marked system notice, while markPersonNoticesRead only logs. Every
 * request is asynchronous and reports failure only to the log, so after a failed request the
 * stored count keeps its last value.
 */
package com.belveria.wallet.proto.notice;

import android.content.Context;

import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.NoticeRecordListDao;
import com.belveria.wallet.proto.NoticeProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 推送通知的已读标记和未读数量
 * <p>
 * The unread count lives under "unread_notice_num", as TabMainActivity and MineFragment read it;
 * the launcher badge follows it here, and the tab dot on the next TabMainActivity.onStart.
 **/
public class NoticeHelper {

    private static final String TAG = "NoticeHelper";

    /**
     * 从服务器取未读通知数量并保存
     */
    public static void updateUnreadNoticeNum(final Context context) {
        // Guests have no notices, as in TabMainActivity.fetchNoticeRecordData.
        if (context == null || !isLoggedIn()) {
            return;
        }
        // The callback below captures only this application context, not the caller's context,
        // which may belong to a screen that has closed by the time the reply arrives.
        final Context appContext = context.getApplicationContext();
        // Only result.size is read from the reply; the items of the list are not used.
        new NoticeProto().fetchNoticeList(new NoticeProto.NoticeListRequest(1, 1),
                new ProtoBase.ResultCallback<NoticeRecordListDao>() {
                    @Override
                    public void onSuccess(NoticeRecordListDao dao) {
                        // A reply without result or list changes neither the saved count nor the
                        // badge. An empty list still passes, so a size of 0 is saved and applied
                        // like any other number.
                        if (dao != null && dao.result != null && dao.result.list != null) {
                            LogUtils.log(TAG, "未读通知数量——>" + dao.result.size);
                            SpUtil.saveInt(appContext, "unread_notice_num", dao.result.size);
                            // The badge gets the same number as the stored key, so both show one
                            // value after each successful fetch.
                            ShortcutBadger.applyCount(appContext, dao.result.size);
                        }
                    }

                    @Override
                    public void onFailure(String errMsg, NoticeRecordListDao dao) {
                        // On failure the stored count and the badge keep their previous value.
                        LogUtils.log(TAG, "updateUnreadNoticeNum 失败——>" + errMsg);
                    }
                });
    }

    /**
     * 系统公告标记为已读，成功后刷新未读数量
     */
    public static void markSystemNoticesRead(final Context context, String noticeInfoId) {
        // A push without a notice id has nothing to mark.
        if (StringUtils.isBlank(noticeInfoId)) {
            // Without an id there is no request and no count refresh.
            return;
        }
        new NoticeProto().markLastRead(new NoticeProto.LastReadRequest(noticeInfoId),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao result) {
                        // The original context is passed on; updateUnreadNoticeNum drops a null
                        // context or a guest user, which this method does not check itself.
                        updateUnreadNoticeNum(context);
                    }

                    @Override
                    public void onFailure(String errMsg, BaseDao object) {
                        LogUtils.log(TAG, "markSystemNoticesRead 失败——>" + errMsg);
                    }
                });
    }

    /**
     * 个人消息标记为已读
     */
    public static void markPersonNoticesRead(String msgId) {
        // A blank record id means "mark all" to the server (see MessageListActivity), so a push
        // without a message id marks nothing.
        if (StringUtils.isBlank(msgId)) {
            // No request is sent for a blank id, so nothing is marked on the server.
            return;
        }
        // Unlike markSystemNoticesRead, success does not refresh the unread count; it changes only
        // at the next updateUnreadNoticeNum.
        new NoticeProto().markNoticeRead(new NoticeProto.ReadRequest(msgId),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao result) {
                        LogUtils.log(TAG, "markPersonNoticesRead 成功");
                    }

                    @Override
                    public void onFailure(String errMsg, BaseDao object) {
                        LogUtils.log(TAG, "markPersonNoticesRead 失败——>" + errMsg);
                    }
                });
    }

    private static boolean isLoggedIn() {
        // Logged in means a non-blank token in the cached user info. Each link of the chain is
        // null-checked, so a missing cache, data root or user record counts as logged out instead
        // of throwing.
        return AppCache.getInstance() != null
                && AppCache.getInstance().cacheDataRoot != null
                && AppCache.getInstance().cacheDataRoot.userInfoDao != null
                && StringUtils.isNotBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token);
    }

}
