package com.belveria.wallet.widget.combineedittext;

/**
 * Abstract with empty defaults, so callers override only the callbacks they need.
 */
public abstract class SearchEditTextListener {
    /**
     * 键盘点击回车 或 search事件发生时,执行此事件
     */
    public void onSearchAction() {

    }

    /**
     * 文本内容改变回调
     *
     * @param s      文本内容
     * @param start  改变开始的位置
     * @param before 被替换的字符数
     * @param count  新增的字符数
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 左边按钮发生点击事件执行
     */
    public void onLeftIconClick() {

    }

    /**
     * 右边按钮发生点击时间执行
     */
    public void onRightIconClick() {
    }
}
