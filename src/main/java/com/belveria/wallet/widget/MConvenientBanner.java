/*
 * Extends the ConvenientBanner library view to show a list of BannerInfo images. setBanners sizes
 * the view, drops entries without an image URL, builds the pages, and adds indicators and
 * auto-turning only when there is more than one page. The click listener reads the same filtered
 * bannerList by position. A jumpUrl starting with "http" opens BrowserActivity, and otherwise a
 * remark is shown as a toast. clearBanners resets the list and page count, and a later setBanners
 * call builds them again.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.child.BannerInfo;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.image.BannerImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @description banner广告栏
 **/
public class MConvenientBanner extends ConvenientBanner {
    private static final String TAG="MConvenientBanner";
    /**
     * Static and mutable, so a change affects every banner that starts turning afterwards. The
     * value is passed to startTurning.
     */
    public static  int autoTurnInterval=4000;
    public static final int HEIGHT_FULL=0;
    public static final int HEIGHT_RATIO=1;

    private List<BannerInfo> bannerList=new ArrayList<>();
    private int pageCount=0;

    public MConvenientBanner(Context context) {
        super(context);
    }

    public MConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * *@Description:  动态设置banner的高度
     */
    private void setDynamicBannerHeight(int heightMode){
        // Needs existing layout params, so this can only run once the view is in a layout. Any
        // mode other than the two constants keeps the current height.
        ViewGroup.LayoutParams layoutParams=this.getLayoutParams();
        if(heightMode==HEIGHT_FULL){
            layoutParams.height= DisplayUtil.getBannerHeightCombined(getContext());
        }else if(heightMode==HEIGHT_RATIO){
            layoutParams.height= DisplayUtil.getBannerHeightHalf(getContext());
        }

        this.setLayoutParams(layoutParams);
    }


    public void setBanners(List<BannerInfo> bannerList,int heightMode){
        // The height is set even when the list turns out to be empty and the method returns right
        // after.
        setDynamicBannerHeight(heightMode);
        if(bannerList==null||bannerList.size()==0){
            return;
        }
        if(this.bannerList!=null){
            this.bannerList.clear();
        }
        // clearBanners sets the list to null, so it is recreated here.
        if(this.bannerList==null){
            this.bannerList=new ArrayList<>();
        }
        this.bannerList.addAll(bannerList);

        List<String> urls=new ArrayList<>();
        for(int index=0;index<this.bannerList.size();index++){
            if(this.bannerList.get(index)!=null&&StringUtils.isNotBlank(this.bannerList.get(index).bannerUrl)){
                urls.add(this.bannerList.get(index).bannerUrl);
            }else{
                // Removing and then decrementing index rechecks the slot the removal shifted into.
                // For example, [a, null, b] leaves bannerList [a, b] and urls [a, b], so click
                // positions line up with the pages.
                this.bannerList.remove(index--);
            }
        }

        MConvenientBanner.this.setPages(new CBViewHolderCreator() {
            @Override
            public BannerImageHolder createHolder(View itemView) {
                return new BannerImageHolder(getContext(),itemView);
            }

            @Override
            public int getLayoutId() {
                return R.layout.item_banner;
            }
        },urls).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setCanLoop(true);

                pageCount=urls.size();
                // With a single page there are no indicators and no auto-turning.
                if(urls.size()>1) {//大于一页
                    if(heightMode==HEIGHT_RATIO){
                        MConvenientBanner.this.setPageIndicator(new int[]{R.mipmap.icon_indicator_unselect, R.mipmap.icon_indicator_selected});
                    }else if(heightMode==HEIGHT_FULL){
                        MConvenientBanner.this.setPageIndicator(new int[]{R.mipmap.dot_banner_rectangle_unselect, R.mipmap.dot_banner_rectangle_select});
                    }
                    MConvenientBanner.this.startTurning(autoTurnInterval);
                }

                setItemClickListener();


    }



    private void setItemClickListener() {
        MConvenientBanner.this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Returns when clearBanners has run, because bannerList is then null.
                if(bannerList==null||bannerList.size()<position){
                    return;
                }
                BannerInfo info=bannerList.get(position);
                // If jumpUrl does not start with "http", the remark is shown as a toast instead.
                // If the entry has neither, the click does nothing.
                if(info!=null&& StringUtils.isNotBlank(info.jumpUrl)&&info.jumpUrl.startsWith("http")){
                        LogUtils.debug(TAG,"点击的url是——>"+info.jumpUrl);
                        Intent intent = new Intent(getContext(), BrowserActivity.class);
                        intent.putExtra("url", info.jumpUrl);
                        if (StringUtils.isNotBlank(info.bannerName)) {
                            intent.putExtra("title", info.bannerName);
                        }
                        getContext().startActivity(intent);
                }else if(info!=null&&StringUtils.isNotBlank(info.remark)){
                    ToastUtils.showLongToast(getContext(),info.remark);
                }
            }
        });
    }




    @Override
    public ConvenientBanner setPageIndicator(int[] indicatorIds) {
        // Overridden so that every indicator set, including those from setBanners, gets these
        // margin changes after the library builds its dots.
        super.setPageIndicator(indicatorIds);

        if(this.getRootView()!=null){
            LogUtils.debug(TAG,"当前的childCount是——>"+this.getChildCount());
            // The indicator container is taken to be child 1, with RelativeLayout parameters. The
            // margins below are raw pixel values set directly on the parameters.
            ViewGroup viewGroup=(ViewGroup)this.getChildAt(1);
            if(viewGroup!=null){
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
                layoutParams.bottomMargin=4;
                viewGroup.setLayoutParams(layoutParams);
                int count=viewGroup.getChildCount();
                LogUtils.debug(TAG,"子view的childCount是——>"+count);
                for(int i=0;i<count;i++){
                    if(viewGroup.getChildAt(i)!=null&&viewGroup.getChildAt(i) instanceof ImageView){
                        ImageView imageView=(ImageView)viewGroup.getChildAt(i);
                        if(imageView.getLayoutParams()!=null&&imageView.getLayoutParams() instanceof LinearLayout.LayoutParams){
                            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
                            params.rightMargin=2;
                            imageView.setLayoutParams(params);
                        }

                    }

                }
            }


        }
        return this;
    }

    public int getCurrentIndex(){
        return getCurrentItem();
    }

    public int getPageCount(){
        return pageCount;
    }

    /**
     * Turns the pages again, as setBanners does, when there is more than one.
     */
    public void startAutoTurn(){
        // pageCount is 0 after clearBanners and 1 for a single page, so no turning starts in
        // either case.
        if(pageCount>1){
            startTurning(autoTurnInterval);
        }
    }

    public void stopAutoTurn(){
        stopTurning();
    }

    public void clearBanners(){
        if(bannerList!=null){
            bannerList.clear();
            bannerList=null;
        }
        // Reset so that getPageCount and startAutoTurn reflect the empty state.
        pageCount=0;
        removeAllViews();
    }

}
