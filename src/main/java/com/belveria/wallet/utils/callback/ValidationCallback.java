/*
 * Abstract callback whose hooks all default to doing nothing, so a subclass overrides only the
 * stages of a validation flow it handles. AliValidationUtils, for example, calls onCancel when the
 * user backs out of its verify screen.
 */
package com.belveria.wallet.utils.callback;

/**
 * 验证回调
 **/
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "unchecked"})
public abstract class ValidationCallback<T1> {

    public void onStart() { }


    public void onSkip() { }


    /**
     * 操作成功
     */
    public void onSuccess(T1 t) { }


    /**
     * 操作失败
     */
    public void onError(T1 t, String msg) { }


    /**
     * 操作完成
     */
    public void onFinish() { }


    /**
     * 其它消息回调
     */
    public void onMessage(String msg) { }


    /**
     * 用户取消回调
     */
    public void onCancel() { }


    public void onDismiss() { }


    /**
     * 确认按钮回调
     */
    public void onConfirm() { }


}
