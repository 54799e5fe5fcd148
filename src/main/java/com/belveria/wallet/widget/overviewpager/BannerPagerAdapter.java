/*
 * Supplies ViewPager pages for a list of banners, each a rounded card with an image loaded by
 * Glide, and keeps a row of dot indicators in step with the list. The constructor and
 * refreshBanners store the list and rebuild the dots with the first one checked; the check moves
 * only when selectIndicator is called. Because getItemPosition reports every page as gone, a
 * refresh makes the pager rebuild all pages from the new list. Tapping a card opens an http link
 * in BrowserActivity or shows the banner's remark as a toast.
 */
package com.belveria.wallet.widget.overviewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.child.BannerInfo;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：Banner的Pager适配器。
 */
public class BannerPagerAdapter extends PagerAdapter {

    private static final String TAG = "OverViewPageAdapter";

    private Context context;
    /**
     * Holds the list passed in, not a copy; setBanners swaps the reference.
     */
    private List<BannerInfo> banners = new ArrayList<>();
    //Banner的指示器，滚动时改变指示器。
    private LinearLayout indicatorLayout;

    /**
     * setBanners runs before indicatorLayout is assigned and buildIndicators after it, so the dots
     * are built once both the list and the row are set.
     */
    public BannerPagerAdapter(Context context, List<BannerInfo> items, LinearLayout indicatorLayout) {
        this.context = context;
        setBanners(items);
        this.indicatorLayout = indicatorLayout;
        buildIndicators();
    }

    /**
     * Clears the previously held list in place before taking the new one, so a different list a
     * caller passed earlier is emptied too; passing the same list again leaves it intact.
     */
    private void setBanners(List<BannerInfo> items) {
        if (this.banners != null && this.banners != items) {
            this.banners.clear();
        }
        banners = items;
        if (context == null)
            return;
        if (banners == null || banners.size() <= 1 || indicatorLayout == null) {
            return;
        }
    }

    /**
     * 构造指示器
     */
    private void buildIndicators() {
        // No dots are built for zero or one banner, or without a context or an indicator row.
        if (context == null)
            return;
        if (banners == null || banners.size() <= 1 || indicatorLayout == null) {
            return;
        }
        // Existing dots are removed first so a refresh does not add a second set.
        indicatorLayout.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView image = new ImageView(context);
            // Each dot is a 6 dp square with a 6 dp left margin, converted to pixels for the
            // screen density.
            int small = DisplayUtil.dpToPx(context, 6);
            image.setLayoutParams(new LinearLayout.LayoutParams(small, small));
            ((LinearLayout.LayoutParams) image.getLayoutParams()).leftMargin = small;
            if (i == 0) {
                image.setImageResource(R.drawable.shape_check_indicator);
            } else {
                image.setImageResource(R.drawable.shape_uncheck_indicator);
            }
            indicatorLayout.addView(image);
        }
    }

    /**
     * notifyDataSetChanged runs before the dots are rebuilt; with getItemPosition returning
     * POSITION_NONE it makes every current page be destroyed and created again from the new list.
     */
    public void refreshBanners(List<BannerInfo> items) {
        setBanners(items);
        notifyDataSetChanged();
        buildIndicators();
    }

    /**
     * 设置当前banner所处的位置。
     *
     * @param position 当前banner所处的位置
     */
    public void selectIndicator(int position) {
        // Negative or out-of-range positions, and a missing list or indicator row, are ignored.
        if (position < 0 || banners == null || position >= banners.size() || indicatorLayout == null)
            return;
        int count = indicatorLayout.getChildCount();
        // Skips the update when the dot count differs from the banner count; with a single banner
        // no dots exist, so 0 ≠ 1 and nothing changes.
        if (count != banners.size())
            return;
        for (int i = 0; i < count; i++) {
            if (indicatorLayout.getChildAt(i) != null && indicatorLayout.getChildAt(i) instanceof ImageView) {
                if (position == i) {
                    ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.shape_check_indicator);
                } else {
                    ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.shape_uncheck_indicator);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Null comes back only for a missing banner. PagerAdapter's default then throws
        // UnsupportedOperationException. A banner with a blank bannerUrl gets a card without an
        // image.
        Object views = createBannerView(container, position);
        if (views != null) {
            return views;
        }
        return super.instantiateItem(container, position);
    }

    /**
     * 生成View。
     *
     * @param container banner标签
     * @param position  广告的位置
     * @return
     */
    private View createBannerView(ViewGroup container, final int position) {
        // Returns null when there is no context or list, the position is past the end, or the
        // banner at it is null.
        if (context == null)
            return null;
        if (banners == null || position >= banners.size() || banners.get(position) == null) {
            return null;
        }

        //圆角边距。
        AspectRatioCardView cardView = new AspectRatioCardView(context);
        cardView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cardView.setRadius(context.getResources().getDimension(R.dimen.activity_horizontal_margin_least_super));
        // Elevation is set only on API 21 and later, with the same dimension used for the current
        // and the maximum elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(context.getResources().getDimension(R.dimen.activity_horizontal_margin_little));
            cardView.setMaxCardElevation(context.getResources().getDimension(R.dimen.activity_horizontal_margin_little));
        }

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (StringUtils.isNotBlank(banners.get(position).bannerUrl)) {
            // Glide loads the image center-cropped and fades it in.
            Glide.with(context).load(banners.get(position).bannerUrl).centerCrop().crossFade().into(imageView);
        }

        cardView.addView(imageView);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是以http开头，即为我们需要链接到H5去展示。否则以文案提示显示。
                BannerInfo bannerDao = banners.get(position);
                // The banner is looked up again at click time by the captured position; with
                // neither an http link nor a non-blank remark, the tap does nothing.
                if (bannerDao != null && StringUtils.isNotBlank(bannerDao.jumpUrl) && bannerDao.jumpUrl.startsWith("http")) {
                    LogUtils.d(TAG, "点击的url是——>" + bannerDao.jumpUrl);
                    Intent intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("url", bannerDao.jumpUrl);
                    //如果banner名称不为空，则作为标题传递。
                    if (StringUtils.isNotBlank(bannerDao.bannerName)) {
                        intent.putExtra("title", bannerDao.bannerName);
                    }
                    context.startActivity(intent);
                } else if (bannerDao != null && StringUtils.isNotBlank(bannerDao.remark)) {
                    ToastUtils.show(context, bannerDao.remark);
                }
            }
        });
        // The page view is added to the container here, as PagerAdapter requires, and the card
        // itself is returned as the page key.
        container.addView(cardView);
        return cardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the card view, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because the page key and the page view are the same object.
        return view == object;
    }

}
