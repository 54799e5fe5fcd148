/*
 * Stand-in for ConvenientBanner 2.1.x (com.bigkoo.convenientbanner.ConvenientBanner), which is not
 * served: a banner that pages through its items, turns by itself at an interval, shows a row of
 * page indicators and reports taps on items. Its first child is the ViewPager of the pages, its
 * second the LinearLayout of indicator images (MConvenientBanner adjusts them). With setCanLoop(true),
 * turning on from the last page goes back to the first.
 * Touching the banner pauses the turning until the finger lifts.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    /**
     * The library's PageIndicatorAlign also offers ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT; this
     * stub has only CENTER_HORIZONTAL.
     */
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private final List<ImageView> indicatorViews = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private List<T> items = new ArrayList<>();
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long turningInterval;
    private OnItemClickListener onItemClickListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            int count = items.size();
            int next = viewPager.getCurrentItem() + 1;
            if (next < count) {
                viewPager.setCurrentItem(next, true);
            } else if (canLoop && count > 1) {
                viewPager.setCurrentItem(0, false);
            }
            postDelayed(this, turningInterval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        attachChildren();
    }

    private void attachChildren() {
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(indicatorLayout, params);
    }

    /** Shows one page per item, each with a holder from the creator. */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> items) {
        this.holderCreator = holderCreator;
        this.items = items != null ? items : new ArrayList<T>();
        if (viewPager.getParent() == null) {
            // The children were removed (MConvenientBanner.clearBanners): put them back.
            attachChildren();
        }
        viewPager.setAdapter(new PagesAdapter());
        if (indicatorIds != null) {
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    /**
     * The align argument is ignored here: the indicators always sit bottom-centre, which with this
     * enum's one value matches what the library does for CENTER_HORIZONTAL.
     */
    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /** One indicator image per page: indicatorIds[0] for the others, [1] for the current one. */
    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        indicatorLayout.removeAllViews();
        indicatorViews.clear();
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            indicatorLayout.addView(dot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            indicatorViews.add(dot);
        }
        showIndicator(viewPager.getCurrentItem());
        return this;
    }

    private void showIndicator(int position) {
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < indicatorViews.size(); i++) {
            indicatorViews.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    /** Turns to the next page every interval milliseconds. */
    public ConvenientBanner startTurning(long interval) {
        removeCallbacks(turnTask);
        turning = true;
        turningInterval = interval;
        postDelayed(turnTask, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningInterval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningInterval);
        }
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = LayoutInflater.from(getContext()).inflate(holderCreator.getLayoutId(), container, false);
            Holder<T> holder = holderCreator.createHolder(itemView);
            holder.updateUI(items.get(position));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
