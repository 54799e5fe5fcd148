package com.belveria.wallet.utils.callback;

/**
 * 空实现的回调，只需覆写关心的方法
 **/
public class CallbackImp<T> extends ValidationCallback<T> {
}
