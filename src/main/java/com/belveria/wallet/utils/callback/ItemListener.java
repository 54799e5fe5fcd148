/*
 * Listener whose add and remove hooks do nothing by default, so subclasses override only the hooks
 * they need.
 */
package com.belveria.wallet.utils.callback;

/**
 * 数据操作监听
 **/
public class ItemListener<T> {

    public void onAdded(T t) { }

    public void onRemoved(T t) { }


}
