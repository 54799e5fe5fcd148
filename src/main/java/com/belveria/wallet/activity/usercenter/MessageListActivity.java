/*
 * Shows the user's notices as a paged pull-to-refresh list, fetched through NoticeProto, with one
 * of three row layouts picked from each notice's noticeType. onRefresh and onLoadMore set the
 * shared pageNumber and call fetchNotices, which fills or extends the shared items list and turns
 * load-more on or off. Tapping a row opens a screen for that notice and marks it read.
 * Long-pressing a row deletes it after confirmation, and the toolbar button marks every loaded
 * notice read. After each successful server call, updateUnreadCount adjusts the unread total
 * stored under "unread_notice_num".
 */
package com.belveria.wallet.activity.usercenter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.AboutActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.SimpleDataIndicateActivity;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.activity.application.ApplicationHelper;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.NoticeRecordListDao;
import com.belveria.wallet.proto.NoticeProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.DividerItemDecoration;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

/**
 * 消息中心
 */

public class MessageListActivity extends BaseListActivity<NoticeRecordListDao.NoticeRecordInfo> {

    /**
     * Row view types returned by getItemViewType; TYPE_UPDATE is also the fallback for a position
     * past the end of items.
     */
    private static final int TYPE_UPDATE = 0;
    private static final int TYPE_MESSAGE = 1;
    private static final int TYPE_THIRD_APP = 2;

    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.message));
        // The button's action runs through the callback's onCancel; passing a blank id makes
        // markRead flag every loaded item read and send one request covering all of them.
        setRightButton(getString(R.string.set_all_read), R.color.color_font_black, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                markRead("");
            }
        });
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        // A fresh empty list is installed before the first refresh, so no rows are shown until the
        // first fetch fills it.
        items = new ArrayList<>();
        // pageSize is used both as the request's page size and in fetchNotices' check for whether
        // another page may exist.
        pageSize = 20;
        recycler.setRefreshing();
    }

    /**
     * Requests page pageNumber of size pageSize. On page 1 the response replaces the list; on
     * later pages it is appended. Every outcome ends the refresh spinner and sets load-more, so
     * the list never stays in a loading state.
     */
    private void fetchNotices() {
        new NoticeProto().fetchNoticeList(new NoticeProto.NoticeListRequest(pageNumber, pageSize),
                new ProtoBase.ResultCallback<NoticeRecordListDao>() {
                    @Override
                    public void onSuccess(NoticeRecordListDao dao) {
                        if (dao != null && dao.result != null) {
                            // Page 1 comes from onRefresh, so the old rows are dropped before the
                            // new page is added.
                            if (pageNumber == 1) {
                                items.clear();
                            } else {
                                if (dao.result.list == null || dao.result.list.list.size() == 0) {
                                    // An empty later page undoes the increment from onLoadMore, so
                                    // pageNumber counts only the pages loaded, and load-more is
                                    // turned off below.
                                    pageNumber--;
                                }
                            }
                            // A null list adds nothing here, and the check below still turns off
                            // load-more.
                            if (dao.result.list != null) {
                                items.addAll(dao.result.list.list);
                            }
                            adapter.notifyDataSetChanged();
                            recycler.onRefreshCompleted();
                            // Load-more stays on only if every page so far came back full. With
                            // pageSize 20 and pageNumber 2, 35 items gives 35 < 40, so load-more
                            // is turned off. 40 items leaves it on. An empty page turns it off
                            // even after pageNumber was stepped back.
                            if (items.size() < pageSize * pageNumber || dao.result.list == null || dao.result.list.list.size() == 0) {
                                recycler.enableLoadMore(false);
                            } else {
                                recycler.enableLoadMore(true);
                            }
                        } else {
                            // A response without a result body is shown as a retry hint, and
                            // paging stops until the next pull-to-refresh.
                            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                            recycler.onRefreshCompleted();
                            recycler.enableLoadMore(false);
                        }
                    }

                    @Override
                    public void onFailure(String message, NoticeRecordListDao dao) {
                        ToastUtils.showToast(getActivity(), message);
                        // Recycler state changes in the failure path are posted to the UI thread
                        // rather than run inline.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            }
                        });
                        // When the server sent a result body, its code, url and text go to the
                        // shared error handler.
                        if (dao != null && dao.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, which makes fetchNotices clear the list.
        pageNumber = 1;
        fetchNotices();
    }

    @Override
    public void onLoadMore() {
        // The increment happens before the request; fetchNotices undoes it only when the new page
        // comes back empty.
        pageNumber++;
        fetchNotices();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns these three constants, so the null return is not reached
        // from this class.
        if (viewType == TYPE_UPDATE) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_message_update, parent, false);
            return new UpdateViewHolder(view);
        } else if (viewType == TYPE_MESSAGE) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_message, parent, false);
            return new MessageViewHolder(view);
        } else if (viewType == TYPE_THIRD_APP) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_message_thirdapp, parent, false);
            return new ThirdAppViewHolder(view);
        }
        return null;
    }

    @Override
    protected int getItemViewType(int position) {
        // noticeType 0 maps to the update layout, 3 to the third-app layout, and any other value
        // (1, 2 or unknown) to the general message layout.
        if (items != null && items.size() > position) {
            if (items.get(position).noticeType == 0) {
                return TYPE_UPDATE;
            } else {
                if (items.get(position).noticeType == 3) {
                    return TYPE_THIRD_APP;
                } else {
                    return TYPE_MESSAGE;
                }
            }
        } else {
            return TYPE_UPDATE;
        }
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    /**
     * Deletes one notice by recdId. A blank id returns before any dialog or request. On success,
     * the row at the position captured when it was bound is removed. If the notice was unread, the
     * stored unread count drops by one, for example 4 to 3.
     */
    private void deleteNotice(final String recdId, final boolean alreadyRead, final int position) {
        if (StringUtils.isBlank(recdId)) {
            return;
        }
        showLoadingDialog();
        new NoticeProto().updateSysStatus(new NoticeProto.SysStatusRequest(recdId), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao data) {
                hideLoadingDialog();
                // The size check keeps a stale position from indexing past the end if the list
                // shrank, for example after a refresh, before this response arrived.
                if (items != null && items.size() > position && adapter != null) {
                    // Removal is by index, so it relies on the bound position still pointing at
                    // the same notice.
                    items.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyDataSetChanged();
                }
                if (!alreadyRead) {
                    updateUnreadCount(1);
                }
            }

            @Override
            public void onFailure(String message, BaseDao dao) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), message);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * With a blank id, every loaded item is flagged read locally before the request, and success
     * resets the stored count to zero through a negative delta. With a real id, the caller has
     * already flagged the item, and success decrements the count by one.
     */
    private void markRead(final String recdId) {
        if (StringUtils.isBlank(recdId) && items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (items.get(i) != null) {
                    items.get(i).isRead = 1;
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The request is sent even when recdId is blank; that blank id is how a mark-all request
        // is expressed.
        new NoticeProto().markNoticeRead(new NoticeProto.ReadRequest(recdId),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao data) {
                        updateUnreadCount(StringUtils.isNotBlank(recdId) ? 1 : -1);
                    }

                    @Override
                    public void onFailure(String message, BaseDao dao) {
                        ToastUtils.showToast(getActivity(), message);
                        if (dao != null && dao.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                        }
                    }
                });
    }

    // A positive delta marks one notice read; otherwise the stored count is reset to zero
    private void updateUnreadCount(int delta) {
        int unreadNum = SpUtil.getInt2(getApplicationContext(), "unread_notice_num", 0);
        // Worked cases: stored 5 with delta 1 gives 4; stored 5 with delta -1 gives 0; a stored 0
        // or negative value is written back unchanged whatever the delta.
        int newCount = 0;
        if (unreadNum > 0) {
            if (delta > 0) {
                newCount = unreadNum - 1;
            }
        } else {
            newCount = unreadNum;
        }
        SpUtil.saveInt(getApplicationContext(), "unread_notice_num", newCount);
    }

    /**
     * Sets RESULT_OK with the given string under "region_result" and closes the screen.
     */
    private void returnResult(String region) {
        Intent intent = new Intent();
        intent.putExtra("region_result", region);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * General message row: title, time, content, an optional cover picture and an unread dot.
     */
    class MessageViewHolder extends BaseViewHolder {
        CardView card;
        TextView titleView;
        TextView dateTimeView;
        TextView contentView;
        ImageView coverImage;
        View dotView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.itemCv);
            titleView = (TextView) itemView.findViewById(R.id.titleTv);
            dateTimeView = (TextView) itemView.findViewById(R.id.dateTimeTv);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
            coverImage = (ImageView) itemView.findViewById(R.id.bgIv);
            dotView = itemView.findViewById(R.id.dotView);
        }

        @Override
        public void bind(final int position) {
            // The position is fixed when the row is bound, and every listener below reuses it.
            final NoticeRecordListDao.NoticeRecordInfo info = items.get(position);
            if (info == null) {
                return;
            }
            titleView.setText(StringUtils.isNotBlank(info.title) ? info.title : "");
            dateTimeView.setText(StringUtils.isNotBlank(info.createTime) ? info.createTime : "");
            contentView.setText(StringUtils.isNotBlank(info.content) ? info.content : "");
            // The cover view is hidden entirely when there is no picture URL, so the row shrinks
            // instead of showing an empty frame.
            if (StringUtils.isNotBlank(info.picture)) {
                coverImage.setVisibility(View.VISIBLE);
                // Glide shows the msg_bg placeholder until the picture loads, then centre-crops it
                // into the view with a cross-fade.
                Glide.with(getApplicationContext()).load(info.picture).placeholder(R.drawable.msg_bg).centerCrop().crossFade().into(coverImage);
            } else {
                coverImage.setVisibility(View.GONE);
            }
            // The dot shows only for isRead == 0; any other value hides it.
            if (info.isRead == 0) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
            // Returning true consumes the long-press, so a release after it does not also fire the
            // card's click. Notices without a recdId get no delete dialog.
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (StringUtils.isNotBlank(info.recdId)) {
                        DialogUtil.showConfirmDialog(getActivity(), "", getString(R.string.delete_msg_hint),
                                getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                        // The confirm action runs through onCancel; alreadyRead is
                                        // true for any isRead other than 0, and that decides
                                        // whether deleting lowers the unread count.
                                        deleteNotice(info.recdId, info.isRead != 0, position);
                                    }
                                });
                    }
                    return true;
                }
            });
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(card, position);
                }
            });
        }

        /**
         * Routes by noticeType: 0 opens AboutActivity with the automatic version-check flag, 1
         * opens the browser when jumpUrl is set and otherwise a plain title/details page, 2 opens
         * trade history, and any other type opens nothing. In every case an unread notice is then
         * marked read.
         */
        @Override
        public void onItemClick(View view, int pos) {
            final NoticeRecordListDao.NoticeRecordInfo info = items.get(pos);
            if (info == null) {
                return;
            }
            switch (info.noticeType) {
                case 0:
                    // 软件更新
                    startActivity(new Intent(getActivity(), AboutActivity.class).putExtra("need_ask_new_version_auto", true));
                    break;

                case 1:
                    // The browser is asked to close its own page when finished, through the
                    // "finish_current_page" extra.
                    if (StringUtils.isNotBlank(info.jumpUrl)) {
                        startActivity(new Intent(getActivity(), BrowserActivity.class)
                                .putExtra("url", info.jumpUrl)
                                .putExtra("finish_current_page", true));
                    } else {
                        startActivity(new Intent(getActivity(), SimpleDataIndicateActivity.class)
                                .putExtra("title", info.title)
                                .putExtra("details", info.details));
                    }
                    break;

                case 2:
                    startActivity(new Intent(getActivity(), TradeHistoryActivity.class));
                    break;

                default:
                    break;
            }
            // The test is isRead != 1, so a value such as 2 hides the dot but still triggers a
            // read request on tap.
            if (info.isRead != 1) {
                info.isRead = 1;
                // The local flag is set and the row redrawn before the server call, so the dot
                // disappears at once whatever the request's outcome.
                adapter.notifyItemChanged(pos);
                markRead(info.recdId);
            }
        }
    }

    /**
     * Row for noticeType 0: title, content, unread dot and a button that does the same as tapping
     * the card.
     */
    class UpdateViewHolder extends BaseViewHolder {
        CardView card;
        TextView titleView;
        TextView contentView;
        Button submitButton;
        View dotView;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.itemCv);
            titleView = (TextView) itemView.findViewById(R.id.titleTv);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
            submitButton = (Button) itemView.findViewById(R.id.submitBtn);
            dotView = itemView.findViewById(R.id.dotView);
        }

        @Override
        public void bind(final int position) {
            final NoticeRecordListDao.NoticeRecordInfo info = items.get(position);
            if (info == null) {
                return;
            }
            titleView.setText(StringUtils.isNotBlank(info.title) ? info.title : "");
            contentView.setText(StringUtils.isNotBlank(info.content) ? info.content : "");
            if (info.isRead == 0) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (StringUtils.isNotBlank(info.recdId)) {
                        DialogUtil.showConfirmDialog(getActivity(), "", getString(R.string.delete_msg_hint),
                                getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                        deleteNotice(info.recdId, info.isRead != 0, position);
                                    }
                                });
                    }
                    return true;
                }
            });
            // The button and the card both go to onItemClick with the same bound position.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(card, position);
                }
            });
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(card, position);
                }
            });
        }

        @Override
        public void onItemClick(View view, int pos) {
            final NoticeRecordListDao.NoticeRecordInfo info = items.get(pos);
            if (info == null) {
                return;
            }
            // Only type 0 rows are bound here, but the switch handles every type the same way as
            // MessageViewHolder.
            switch (info.noticeType) {
                case 0:
                    // 软件更新
                    startActivity(new Intent(getActivity(), AboutActivity.class).putExtra("need_ask_new_version_auto", true));
                    break;

                case 1:
                    if (StringUtils.isNotBlank(info.jumpUrl)) {
                        startActivity(new Intent(getActivity(), BrowserActivity.class)
                                .putExtra("url", info.jumpUrl)
                                .putExtra("finish_current_page", true));
                    } else {
                        startActivity(new Intent(getActivity(), SimpleDataIndicateActivity.class)
                                .putExtra("title", info.title)
                                .putExtra("details", info.details));
                    }
                    break;

                case 2:
                    startActivity(new Intent(getActivity(), TradeHistoryActivity.class));
                    break;

                default:
                    break;
            }
            // Marking read follows the same local-then-server order as in MessageViewHolder.
            if (info.isRead != 1) {
                info.isRead = 1;
                adapter.notifyItemChanged(pos);
                markRead(info.recdId);
            }
        }
    }

    /**
     * Row for noticeType 3, the same layout as the update row; tapping it opens an app described
     * by the notice.
     */
    class ThirdAppViewHolder extends BaseViewHolder {
        CardView card;
        TextView titleView;
        TextView contentView;
        Button submitButton;
        View dotView;

        public ThirdAppViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.itemCv);
            titleView = (TextView) itemView.findViewById(R.id.titleTv);
            contentView = (TextView) itemView.findViewById(R.id.contentTv);
            submitButton = (Button) itemView.findViewById(R.id.submitBtn);
            dotView = itemView.findViewById(R.id.dotView);
        }

        @Override
        public void bind(final int position) {
            final NoticeRecordListDao.NoticeRecordInfo info = items.get(position);
            if (info == null) {
                return;
            }
            titleView.setText(StringUtils.isNotBlank(info.title) ? info.title : "");
            contentView.setText(StringUtils.isNotBlank(info.content) ? info.content : "");
            if (info.isRead == 0) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (StringUtils.isNotBlank(info.recdId)) {
                        DialogUtil.showConfirmDialog(getActivity(), "", getString(R.string.delete_msg_hint),
                                getString(R.string.confirm), getString(R.string.cancel), new ValidationCallback() {
                                    @Override
                                    public void onCancel() {
                                        super.onCancel();
                                        deleteNotice(info.recdId, info.isRead != 0, position);
                                    }
                                });
                    }
                    return true;
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(card, position);
                }
            });
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(card, position);
                }
            });
        }

        @Override
        public void onItemClick(View view, int pos) {
            final NoticeRecordListDao.NoticeRecordInfo info = items.get(pos);
            if (info == null) {
                return;
            }
            // Only type 3 opens an app; ApplicationHelper first converts the notice into the app
            // description that openApp takes.
            if (info.noticeType == 3) {
                ApplicationHelper.openApp(getActivity(), ApplicationHelper.toThirdAppInfo(info));
            }
            // Read marking runs whether or not an app was opened.
            if (info.isRead != 1) {
                info.isRead = 1;
                adapter.notifyItemChanged(pos);
                markRead(info.recdId);
            }
        }
    }

}
