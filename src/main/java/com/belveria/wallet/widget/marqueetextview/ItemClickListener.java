package com.belveria.wallet.widget.marqueetextview;

import android.view.View;

/**
 * 类说明：自定义监听。
 */
public interface ItemClickListener <T> {
    /**
     * 传递被点击的textView及其对应的item数据。
     *
     * @param view 被点击的textView
     * @param t    对应的item数据
     */
    void onItemClick(View view, T t);
}
