/*
 * Shows a three-by-three grid of dots that mirrors an entered pattern. Each digit character in a
 * string fills the matching dot, and a blank string empties the whole grid. The grid comes from
 * one inflated layout with three row containers, and initViews keeps those rows in fields that
 * setSelectedIndicatorView indexes into. The grid is removed when the view leaves the window and
 * inflated again on the next attach.
 */
package com.belveria.wallet.widget.gestrueindicator;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

public class GestureIndicator extends FrameLayout {
    private static final String TAG = "GestureIndicator";

    private LinearLayout firstStage;
    private LinearLayout secondStage;
    private LinearLayout thirdStage;

    private Context context;

    public GestureIndicator(Context context) {
        super(context);
        this.context = context;
        initViews();
    }



    public GestureIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }



    public GestureIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }




    private void initViews() {
        // The layout is inflated without a parent and then added as this frame's only child; each
        // call replaces the three row fields with the new layout's rows.
        View mainView = LayoutInflater.from(context).inflate(R.layout.layout_gesture_indicatar, null);
        firstStage = (LinearLayout) mainView.findViewById(R.id.firstStageLl);
        secondStage = (LinearLayout) mainView.findViewById(R.id.secondStageLl);
        thirdStage = (LinearLayout) mainView.findViewById(R.id.thirdStageLl);

        addView(mainView);
    }



    //根据输入的参数o,设置下标的背景

    public void setSelectedIndicatorView(String o) {

        LogUtils.log(TAG, "要设置的数字是——>" + o);

        if (StringUtils.isBlank(o)){

            // Indexes 0-2, 3-5 and 6-8 map to the first, second and third row, and the column is
            // the index minus the row's starting index.
            for (int i = 0; i < 9; i++) {
                if (i < 3) {
                    firstStage.getChildAt(i).setBackgroundResource(R.drawable.gesture_indicator_circle_hollow);
                } else if (i < 6) {
                    secondStage.getChildAt(i - 3).setBackgroundResource(R.drawable.gesture_indicator_circle_hollow);
                } else {
                    thirdStage.getChildAt(i - 6).setBackgroundResource(R.drawable.gesture_indicator_circle_hollow);
                }

            }
            return;
        }
            char[] pinOrdering = o.toCharArray();

            for (int i = 0; i < pinOrdering.length; ++i) {
                // Turns a digit character into a grid index. For "048" the solid dots are row one
                // column 0, row two column 1 (4 - 3) and row three column 2 (8 - 6). Only the
                // listed dots change; every other dot keeps its current background.
                int currentGesture = pinOrdering[i] - '0';

                if (currentGesture < 3) {
                    firstStage.getChildAt(currentGesture).setBackgroundResource(R.drawable.gesture_indicator_circle_solid);
                } else if (currentGesture < 6) {
                    secondStage.getChildAt(currentGesture - 3).setBackgroundResource(R.drawable.gesture_indicator_circle_solid);
                } else {
                    thirdStage.getChildAt(currentGesture - 6).setBackgroundResource(R.drawable.gesture_indicator_circle_solid);
                }
            }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructors have already built the grid, so the first attach does nothing here;
        // this only rebuilds after onDetachedFromWindow has emptied the frame, and that also
        // points the row fields at the new children.
        if (getChildCount() == 0) {
            initViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Children are rebuilt in onAttachedToWindow, so an instance reattached after this shows
        // a fresh grid.
        removeAllViews();
        super.onDetachedFromWindow();
    }
}
