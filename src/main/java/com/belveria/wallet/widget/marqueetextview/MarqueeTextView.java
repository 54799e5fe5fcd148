/*
 * Shows a list of notices as one-line rows that a ViewFlipper cycles through, sliding each new row
 * in from the bottom and the old one out at the top. The constructors inflate the layout and start
 * flipping at once, before any rows exist. setNotices stores the list and the click listener, then
 * builds one row per notice through fillNotices. A click on a row hands that row's TextView and
 * its notice to the stored listener. release stops flipping and drops the views, after which
 * fillNotices builds nothing.
 */
package com.belveria.wallet.widget.marqueetextview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.NoticeListDao;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;

import java.util.List;

/**
 * 类说明：消息公告的封装控件。
 */
public class MarqueeTextView extends LinearLayout {

    private Context context;

    private View rootView;
    private ViewFlipper flipper;

    //控件的数据。
    private List<NoticeListDao.NoticeInfo> notices;
    //TextView的点击事件监听。
    private ItemClickListener<NoticeListDao.NoticeInfo> listener;

    public MarqueeTextView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 设置传值的方法。
     *
     * @param notices  noticeList数据。
     * @param listener 条目的点击监听。
     */
    public void setNotices(List<NoticeListDao.NoticeInfo> notices, ItemClickListener<NoticeListDao.NoticeInfo> listener) {
        this.notices = notices;
        this.listener = listener;
        fillNotices(notices);
    }

    /**
     * 初始化的加载view的方法。
     */
    public void initView() {
        // The layout is inflated with no parent, so its own root params are not applied; the
        // MATCH_PARENT width and WRAP_CONTENT height passed to addView are used instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.marquee_textview_layout, null);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, rootParams);

        flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        //设置滚动效果。
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_top));
        //开始滚动。
        flipper.startFlipping();
    }

    /**
     * 公告的绑定方法。
     *
     * @param items 传递进来的noticeList数据。
     */
    public void fillNotices(List<NoticeListDao.NoticeInfo> items) {
        // An empty list returns before anything is removed, so rows from an earlier call keep
        // showing.
        if (items.size() == 0) {
            return;
        }
        // Old rows are cleared so a repeated call replaces the list rather than appending to it;
        // if the flipper reference was lost, it is looked up again in the inflated root.
        if (flipper != null) {
            flipper.removeAllViews();
        } else if (rootView != null) {
            flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        }
        // After release both references are null, so neither branch above runs and this returns
        // with no rows built.
        if (flipper == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click handler keeps its own index; with three
            // notices the handlers hold 0, 1 and 2.
            final int position = i;
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.LEFT);
            LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            //使用LinearLayout容纳textView。
            final TextView textView = new TextView(context);
            // A blank title still yields a row, just with no text, so the number of rows matches
            // the list size.
            if (StringUtils.isNotBlank(items.get(i).title)) {
                textView.setText(items.get(i).title);
            }

            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.font_blue_gray));
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextSize(11);
            textView.setLines(1);
            // One line with an ellipsis at the end keeps long titles from making the row taller.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            int padding_tb = DisplayUtil.dpToPx(getContext(), 8);
            textView.setPadding(0, padding_tb, 0, padding_tb);
            textView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.activity_horizontal_margin_little));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_notice, 0, 0, 0);
            // The listener field is read at click time, so it is whatever the latest setNotices
            // call stored, while the notice comes from the list passed to this fillNotices call.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将点击的值传递给外层。
                    listener.onItemClick(textView, items.get(position));
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layout.addView(textView, params);
            if (flipper != null) {
                flipper.addView(layout, params2);
            }
        }
    }

    /**
     * 销毁View的方法。
     */
    public void release() {
        // Stops the flipping timer before removing rows, then nulls both references so later
        // fillNotices calls return early.
        if (rootView != null) {
            if (flipper != null) {
                flipper.stopFlipping();
                flipper.removeAllViews();
                flipper = null;
            }
            rootView = null;
        }
    }
}
