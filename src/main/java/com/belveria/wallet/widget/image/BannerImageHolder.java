/*
 * Binds one banner page: updateUI loads the given image address into the page's view through
 * Glide, center-cropped and then given rounded corners.
 */
package com.belveria.wallet.widget.image;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
import com.bigkoo.convenientbanner.holder.Holder;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.transform.RoundedCornerTransform;

public class BannerImageHolder extends Holder<String> {
    private View imageView;
    private Context context;


    public BannerImageHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        imageView = itemView;
    }

    @Override
    protected void initView(View itemView) {

    }

    @Override
    public void updateUI(String data) {
        // Loading is skipped when the view is not an ImageView, the string is blank, or the
        // context is null. It is also skipped when an Activity context is finishing or, on API 17
        // and later, destroyed.
        if (!(imageView instanceof ImageView)) {
            return;
        }
        if (!StringUtils.isNotBlank(data)){
            return;
        }
        if (context == null){
            return;
        }
        if (context instanceof Activity) {
            if (context ==null || ((Activity)context).isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity)context).isDestroyed())) {
                return;
            }
        }
        // Both size arguments use the view's width, which is 0 if the view has not been laid out
        // yet.
        Glide.with(context).load(data).bitmapTransform(new Transformation[]{new CenterCrop(context),
                new RoundedCornerTransform(context, imageView.getWidth(), imageView.getWidth())}).into(((ImageView) imageView));
    }

}
