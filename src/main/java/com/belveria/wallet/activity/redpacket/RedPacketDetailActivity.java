/*
 * Shows who has taken one red packet: a header with the packet's totals and a send button,
 * followed by the receivers page by page. The packet id comes from the launching intent's "id"
 * extra. onRefresh and onLoadMore set pageNumber, and both go through requestDetailList, whose
 * callback stores the packet summary in fields and rebuilds items. The items list mixes real
 * records with blank placeholders for the header, an empty view and a bottom hint, and
 * getItemViewType tells them apart by position, by hasNoData and by a blank amount. Each holder
 * class reads the activity's shared fields, so the header and bottom hint show whatever the last
 * first-page response left there.
 */
package com.belveria.wallet.activity.redpacket;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.RedPacketDetailDao;
import com.belveria.wallet.dao.RedPacketHistoryDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RedPacketProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;
import com.google.gson.Gson;
import com.rey.material.widget.Button;

import java.util.ArrayList;

public class RedPacketDetailActivity extends BaseListActivity<RedPacketDetailDao.RedPacketDetailInfo> {
    private static final String TAG = "RedPacketDetailActivity";
    /**
     * View types returned by getItemViewType and mapped to holders in onCreateViewHolder; any
     * value other than header, empty or bottom gets the record holder.
     */
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1, TYPE_EMPTY = 2, TYPE_BOTTOM = 3;
    /**
     * True only after a first page came back with no records, which makes position 1 the empty
     * view; any later page sets it false again.
     */
    private boolean hasNoData = false;
    private String redPacketId = "";
    /**
     * Packet summary bound by the header. It starts as an empty instance so the header can bind
     * before the first response, and it is replaced only when page one carries appRedenvlpMain.
     */
    private RedPacketHistoryDao.RedPacketInfo redPacketInfo = new RedPacketHistoryDao.RedPacketInfo();
    /**
     * Coin name taken from the response result rather than from redPacketInfo; the header amount
     * and the token summary both need it.
     */
    private String coinName = "";
    /**
     * Hint built in applyRedPacketInfo from the minute limit. It is handed to showHintView on
     * short first pages and shown by the bottom row.
     */
    private String hintText = "";

    @Override
    protected void initData() {
        super.initData();
        // string_null and 0 go to initToolbar, and the visible title is then set on its own with
        // the history string.
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.red_packet_history));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        items = new ArrayList<>();
        if (getIntent() != null) {
            redPacketId = getIntent().getStringExtra("id");
        }
        // A missing extra leaves redPacketId null, which isNotBlank rejects, so the list never
        // enters its refreshing state and only a retry toast appears.
        if (StringUtils.isNotBlank(redPacketId)) {
            recycler.setRefreshing();
        } else {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
        }
    }

    @Override
    public void onRefresh() {
        // Every refresh restarts at page one, which is the only page whose response rebuilds items
        // and reloads the header data.
        pageNumber = 1;
        requestDetailList();
    }

    private void requestDetailList() {
        // Page number and page size are sent as strings together with the packet id; the same
        // callback serves both refresh and load more, and pageNumber tells the two apart.
        new RedPacketProto().getReceiveRedPacketList(new RedPacketProto.ReceiveRedPacketListRequest("" + pageNumber, "" + pageSize, redPacketId), new ProtoBase.ResultCallback<RedPacketDetailDao>() {
            @Override
            public void onSuccess(RedPacketDetailDao response) {
                // A null record list is treated as a failed load: a toast appears, the refresh
                // ends and load more is switched off, with items left as they were.
                if (response.result.list.list != null) {
                    if (pageNumber == 1) {
                        // Header fields are replaced only when the summary is present; otherwise
                        // the values from an earlier response stay in place.
                        if (response.result.appRedenvlpMain != null) {
                            redPacketInfo = response.result.appRedenvlpMain;
                            coinName = response.result.coinName;
                            applyRedPacketInfo(response.result);
                            LogUtils.log(TAG, "顶部信息赋值——>" + new Gson().toJson(redPacketInfo));

                            // With at most three records on page one and a non-empty hint, the
                            // hint goes to showHintView with true; for example, 2 records qualify
                            // and 4 do not.
                            if (response.result.list.list.size() <= 3 && StringUtils.isNotBlank(hintText)) {
                                showHintView(hintText, true);
                            }

                        }
                        // Page one rebuilds items from scratch, and index 0 always holds a header
                        // placeholder, which getItemViewType recognises by position alone.
                        items.clear();
                        // 头部占位
                        items.add(new RedPacketDetailDao.RedPacketDetailInfo());
                        // An empty first page adds a second placeholder at index 1 for the empty
                        // view and sets hasNoData so that position 1 maps to it.
                        if (response.result.list.list.size() == 0) {
                            // 空视图占位
                            items.add(new RedPacketDetailDao.RedPacketDetailInfo());
                            hasNoData = true;
                        } else {
                            hasNoData = false;
                        }
                    } else {
                        hasNoData = false;
                        // On later pages an empty result steps pageNumber back, so the next load
                        // more asks for the same page again; for example, an empty page 3 leaves
                        // pageNumber at 2.
                        if (response.result.list.list == null || response.result.list.list.size() == 0) {
                            pageNumber--;
                        }
                    }

                    if (response.result.list.list != null) {
                        // Records follow the placeholders, so on a non-empty page one the first
                        // record sits at index 1, right after the header.
                        items.addAll(response.result.list.list);
                    }

                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();

                    // Only the records of this page are counted. For example, with pageSize 10,
                    // a page of 8 records is 8 < 10, so loading more is switched off.
                    if (response.result.list.list.size() < pageSize) {
                        recycler.enableLoadMore(false);
                        // The bottom placeholder is added only when the page is short and items
                        // holds more than three entries; for example, header plus 3 records is 4
                        // and gets one, while header plus the empty placeholder is 2 and does not.
                        if (items != null && items.size() > 3) {
                            // 底部提示占位
                            items.add(new RedPacketDetailDao.RedPacketDetailInfo());
                        }
                    } else {
                        recycler.enableLoadMore(true);
                    }

                } else {
                    ToastUtils.showLongToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String message, RedPacketDetailDao errorDTO) {
                // The message is toasted, then the recycler is reset on the UI thread; load more
                // stays off until a later success turns it back on.
                ToastUtils.showLongToast(getActivity(), message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });

                // Only an error body that has a result is passed on, giving handleErrorCode its
                // code, url and desctxt.
                if (errorDTO != null && errorDTO.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), errorDTO.code, errorDTO.result.url, errorDTO.result.desctxt);
                }
            }
        });
    }

    /**
     * Derives hintText and fills the share entity from a first-page result; nothing is cleared
     * here, so fields skipped keep their earlier values.
     */
    private void applyRedPacketInfo(RedPacketDetailDao.Result redPacketDetailDao) {
        if (redPacketDetailDao != null && StringUtils.isNotBlank(redPacketDetailDao.minuteLimit)) {
            int time = 0;
            try {
                // Integer division turns minuteLimit into whole hours, so "150" gives 2 and "59"
                // gives 0. A non-numeric value is printed and also leaves 0, and 0 builds no hint.
                time = Integer.parseInt(redPacketDetailDao.minuteLimit) / 60;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (time > 0) {
                // Word order depends on the locale: English puts the hour count after the resource
                // text and adds " hours.", while other locales put the number first.
                if (SupportedLocales.isEnglish(getApplicationContext())) {
                    hintText = getString(R.string.red_packet_token_hint) + time + " hours.";
                } else {
                    hintText = time + getString(R.string.red_packet_token_hint);
                }
            }
        }

        // Share data is filled only when a share entity exists and the result carries a jump URL;
        // title and content fall back to string resources, and the icon falls back to an empty
        // string.
        if (redPacketDetailDao != null && shareEntity != null && !StringUtils.isBlank(redPacketDetailDao.jumpUrl)) {
            shareEntity.setTitle(StringUtils.isNotBlank(redPacketDetailDao.title) ? redPacketDetailDao.title : getString(R.string.red_packet_share));
            shareEntity.setContent(StringUtils.isNotBlank(redPacketDetailDao.content) ? redPacketDetailDao.content : getString(R.string.snatch_red_packet));
            shareEntity.setJumpUrl(StringUtils.isNotBlank(redPacketDetailDao.jumpUrl) ? redPacketDetailDao.jumpUrl : "");
            shareEntity.setIconUrl(StringUtils.isNotBlank(redPacketDetailDao.icon) ? redPacketDetailDao.icon : "");
        }
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before asking; the success handler steps it back if that page
        // comes back empty.
        pageNumber++;
        requestDetailList();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHeaderViewHolder(parent);
        } else if (viewType == TYPE_EMPTY) {
            return createEmptyViewHolder(parent);
        } else if (viewType == TYPE_BOTTOM) {
            return createBottomViewHolder(parent);
        } else {
            return createItemViewHolder(parent);
        }

    }

    private BaseViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, parent, false);
        return new EmptyViewHolder(view);
    }

    private BaseViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_red_packet_detail, parent, false);
        return new HeaderViewHolder(view);
    }

    private BaseViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_red_packet_history_detail, parent, false);
        return new DetailItemViewHolder(view);
    }

    private BaseViewHolder createBottomViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_hint, parent, false);
        return new BottomHintViewHolder(view);
    }

    @Override
    protected int getItemViewType(int position) {
        // Positions are resolved in order: 0 is the header, 1 is the empty view only while
        // hasNoData is set, any entry with a non-blank amount is a record, and every other entry
        // counts as the bottom placeholder.
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1 && hasNoData) {
            return TYPE_EMPTY;
        } else if (StringUtils.isNotBlank(items.get(position).amount)) {
            return TYPE_ITEM;
        }else {
            // Resolving a bottom row also calls showHintView with an empty text and false, the
            // reverse of the call made for short first pages.
            showHintView("", false);
            return TYPE_BOTTOM;
        }
    }

    class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindViewHolder(int pos) {

        }

        @Override
        public void onItemClick(View v, int pos) {

        }
    }

    /**
     * Binds one receiver record: the name, the amount with its coin and yuan equivalent, the time
     * and a luck icon.
     */
    class DetailItemViewHolder extends BaseViewHolder {
        private TextView nickNameText;
        private TextView amountText;
        private TextView equalAccountText;
        private TextView dateTimeText;
        private ImageView bestLuckIcon;

        public DetailItemViewHolder(View view) {
            super(view);
            nickNameText = (TextView) view.findViewById(R.id.nickNameTv);
            amountText = (TextView) view.findViewById(R.id.amountTv);
            equalAccountText = (TextView) view.findViewById(R.id.equalAccountTv);
            dateTimeText = (TextView) view.findViewById(R.id.dateTimeTv);
            bestLuckIcon = (ImageView) view.findViewById(R.id.bestLuckIv);
        }

        @Override
        public void onBindViewHolder(int pos) {
            // Each field sets both its shown and its hidden state, so a recycled holder never
            // keeps text or an image from an earlier record.
            RedPacketDetailDao.RedPacketDetailInfo redPacketDetailInfo = items.get(pos);
            if (redPacketDetailInfo == null) {
                return;
            }

            nickNameText.setText(StringUtils.isNotBlank(redPacketDetailInfo.name) ? redPacketDetailInfo.name : "");

            // Amount and the ≈¥ line appear only when coin name, amount and toRmb are all present;
            // for example, amount 0.5 and coin ABC give "0.5ABC" with no space. INVISIBLE keeps
            // the row's layout space.
            if (StringUtils.isNotBlank(redPacketDetailInfo.coinName) && StringUtils.isNotBlank(redPacketDetailInfo.amount) && StringUtils.isNotBlank(redPacketDetailInfo.toRmb)) {
                amountText.setText(redPacketDetailInfo.amount + redPacketDetailInfo.coinName);
                equalAccountText.setVisibility(View.VISIBLE);
                equalAccountText.setText("≈¥" + redPacketDetailInfo.toRmb);
            } else {
                amountText.setText("");
                equalAccountText.setVisibility(View.INVISIBLE);
            }

            if (StringUtils.isNotBlank(redPacketDetailInfo.createTime)) {
                dateTimeText.setVisibility(View.VISIBLE);
                dateTimeText.setText(redPacketDetailInfo.createTime);
            } else {
                dateTimeText.setVisibility(View.INVISIBLE);
            }

            // tipsIcon is loaded with Glide into the luck icon; without it the icon stays
            // INVISIBLE but still takes its space.
            if (StringUtils.isNotBlank(redPacketDetailInfo.tipsIcon)) {
                bestLuckIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getActivity()).load(redPacketDetailInfo.tipsIcon).crossFade().into(bestLuckIcon);
            } else {
                bestLuckIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemClick(View v, int pos) {
        }
    }

    /**
     * Binds the packet summary from redPacketInfo and coinName rather than from items, because the
     * entry at position 0 is only a placeholder.
     */
    class HeaderViewHolder extends BaseViewHolder {

        private Button sendButton;
        private ImageView coinIcon;
        private TextView accountText;
        private TextView noteText;
        private TextView tokenIntroText;
        private TextView remarkText;

        public HeaderViewHolder(View view) {
            super(view);
            sendButton = (Button) view.findViewById(R.id.sendRedPacketBtn);
            coinIcon = (ImageView) view.findViewById(R.id.coinIv);
            accountText = (TextView) view.findViewById(R.id.accountTv);
            noteText = (TextView) view.findViewById(R.id.noteTv);
            tokenIntroText = (TextView) view.findViewById(R.id.tokenIntroTv);
            remarkText = (TextView) view.findViewById(R.id.hintTv);
        }

        @Override
        public void onBindViewHolder(int pos) {
            if (redPacketInfo == null) {
                return;
            }
            //显示币种logo
            if (StringUtils.isNotBlank(redPacketInfo.icon)) {
                coinIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getActivity()).load(redPacketInfo.icon).crossFade().into(coinIcon);
            } else {
                coinIcon.setVisibility(View.GONE);
            }
            //显示红包金额
            if (StringUtils.isNotBlank(redPacketInfo.amount) && StringUtils.isNotBlank(coinName)) {
                accountText.setText(redPacketInfo.amount + " " + coinName);
            } else {
                accountText.setText("");
            }
            //显示红包说明
            if (StringUtils.isNotBlank(redPacketInfo.content)) {
                noteText.setText(redPacketInfo.content);
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }

            //显示发红包按钮
            if (StringUtils.isNotBlank(redPacketInfo.status)) {
                // Status "0" hides the send button and "1" shows it; any other non-blank status
                // leaves its visibility as it was, and a blank status hides it.
                if (redPacketInfo.status.equals("0")) {
                    sendButton.setVisibility(View.GONE);
                } else if (redPacketInfo.status.equals("1")) {
                    sendButton.setVisibility(View.VISIBLE);
                }
            } else {
                sendButton.setVisibility(View.GONE);
            }

            // When every packet has been taken, compared as strings so that "10" equals "10", the
            // button is hidden whatever the status said.
            if (StringUtils.isNotBlank(redPacketInfo.num) && StringUtils.isNotBlank(redPacketInfo.receivedNum) && redPacketInfo.num.equals(redPacketInfo.receivedNum)) {
                sendButton.setVisibility(View.GONE);
            }

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a jump URL, which applyRedPacketInfo sets only when the result
                    // had one; without it the user gets a retry toast.
                    if (shareEntity == null || StringUtils.isBlank(shareEntity.getJumpUrl())) {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                        return;
                    }
                    setShareEntity(shareEntity);
                    showShareBoard();
                }
            });

            // 显示红包说明文字
            if (StringUtils.isNotBlank(redPacketInfo.remark)) {
                remarkText.setVisibility(View.VISIBLE);
                remarkText.setText(redPacketInfo.remark);
            } else {
                remarkText.setVisibility(View.GONE);
            }

            //显示代币简介
            if (StringUtils.isNotBlank(redPacketInfo.num) && StringUtils.isNotBlank(redPacketInfo.receivedNum) &&
                    StringUtils.isNotBlank(redPacketInfo.amount) && StringUtils.isNotBlank(redPacketInfo.receivedAmount) && StringUtils.isNotBlank(coinName)) {
                // A fully taken packet shows its count, its total and how long it lasted,
                // formatted from minute; if minute is blank, the text is left as it was. Otherwise
                // progress is shown as received over total, for example 3/10 packets and 1.5/5 of
                // the coin.
                if (redPacketInfo.num.equals(redPacketInfo.receivedNum)) {
                    if (StringUtils.isNotBlank(redPacketInfo.minute)) {
                        tokenIntroText.setText(redPacketInfo.num + getString(R.string.unit_red_packet_total)
                                + " " + redPacketInfo.amount + " " + getString(R.string.unit_num_ge) + coinName
                                + "," + StringUtils.formatDuration(getActivity(), redPacketInfo.minute) + getString(R.string.be_snapped_up));
                    }
                } else {
                    tokenIntroText.setText(getString(R.string.already_token) + " " + redPacketInfo.receivedNum + "/" + redPacketInfo.num + " "
                            + getString(R.string.unit_entry_total) + " " + redPacketInfo.receivedAmount + "/" + redPacketInfo.amount + " " + coinName);
                }
            } else {
                // If any of the five values is missing, the text falls back to the fixed
                // token_detail_list string.
                tokenIntroText.setText(R.string.token_detail_list);
            }
        }

        @Override
        public void onItemClick(View v, int pos) {

        }
    }

    class BottomHintViewHolder extends BaseViewHolder {

        TextView bottomHintText;

        public BottomHintViewHolder(View itemView) {
            super(itemView);
            bottomHintText = (TextView) itemView.findViewById(R.id.bottomHintTv);
        }

        @Override
        public void onBindViewHolder(int pos) {
            // A blank hint leaves whatever text the layout or an earlier bind put there.
            if (StringUtils.isNotBlank(hintText)) {
                bottomHintText.setText(hintText);
            }
        }

        @Override
        public void onItemClick(View v, int pos) {

        }
    }
}
