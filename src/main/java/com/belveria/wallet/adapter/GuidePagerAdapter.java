/*
 * Drives the three-page first-run guide in a ViewPager. For each position, instantiateItem
 * inflates that page's layout, sizes its image, attaches the view to the container and hands it
 * back as the page key. isViewFromObject and destroyItem then work on that same View. Only the
 * third page has a button. That button records the app's version name, opens TabMainActivity and
 * finishes the hosting activity.
 */
package com.belveria.wallet.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.SpUtil;

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * Used for inflating, for the image height calculations and for leaving the guide from the
     * last page.
     */
    private BaseActivity activity;

    public GuidePagerAdapter(@NonNull BaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {//页卡
        // The view returned here is also the key the pager passes to isViewFromObject and
        // destroyItem.
        View view = createPage(container, position);
        return view != null ? view : super.instantiateItem(container, position);
    }

    /**
     * Positions 0, 1 and 2 each pick a layout and a DisplayUtil height for that page's image.
     * getCount keeps the pager within those three.
     */
    private View createPage(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            case 0:
                view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_page_one, null);
                // The height is written into the image's FrameLayout params, so it only takes
                // effect after setLayoutParams is called again with them.
                if (activity != null) {
                    ImageView ivFirst =  view.findViewById(R.id.guideFirstIv);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivFirst.getLayoutParams();
                    params.height = DisplayUtil.getBannerHeightMarginA(activity);
                    ivFirst.setLayoutParams(params);
                }
                break;
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_page_two, null);
                if (activity != null) {
                    ImageView ivSecond =  view.findViewById(R.id.guideSecondIv);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivSecond.getLayoutParams();
                    params.height = DisplayUtil.getBannerHeightMarginB(activity);
                    ivSecond.setLayoutParams(params);
                }
                break;
            case 2:
                view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_page_three, null);
                if (activity != null) {
                    ImageView ivThird = view.findViewById(R.id.guideThirdIv);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivThird.getLayoutParams();
                    params.height = DisplayUtil.getBannerHeightMarginC(activity);
                    ivThird.setLayoutParams(params);
                }

                // Only the third layout carries the jump button. The null check lets the page
                // still show if the view is absent.
                TextView backBtn = view.findViewById(R.id.jumpBtn);
                if (backBtn != null)
                backBtn.setOnClickListener(new View.OnClickListener() {
                    // The version name is stored under this key before leaving. Finishing the
                    // guide activity means Back from the main screen does not return to it.
                    @Override
                    public void onClick(View view) {
                        //启动页确定
                        SpUtil.saveString(activity, "last_guide_page_checked_version_name", AppUtils.getVersionName(activity));
                        activity.startActivity(new Intent(activity, TabMainActivity.class));
                        activity.finish();
                    }
                });
                break;
            default:
                break;
        }
        // The adapter adds the page to the container itself, as PagerAdapter requires from
        // instantiateItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {//销毁
        // The key is the page View from instantiateItem, so casting and removing it detaches that
        // page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

}
