/*
 * A CardView whose height follows its width: after the normal measure pass, the height is reset to
 * the measured width times a fixed ratio.
 */
package com.belveria.wallet.widget.overviewpager;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 类说明：等比缩放的ImageCard。
 */
public class AspectRatioCardView extends CardView {

    private float aspectRatio = 0.47058824f;//固定比例的图片

    public AspectRatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioCardView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a measured width of 1000 px the height becomes (int)(1000 × 0.47058824) = 470; the
        // layout params are set to the same height.
        if (aspectRatio > 0) {
            //获得宽度
            int width = getMeasuredWidth();
            int height = (int) (width * aspectRatio);
            //指定高度
            setMeasuredDimension(getMeasuredWidth(), height);

            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);
        }
    }
}
