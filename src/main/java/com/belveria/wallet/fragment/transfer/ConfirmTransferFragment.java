/*
 * Shows the confirmation summary of a pending transfer and submits it. It reads amount, fee,
 * total, sender and recipient from the host TransferAccountActivity's transferDao, refreshing when
 * the activity is created and whenever the page becomes visible. Confirming goes through
 * checkTransfer. An in-wallet address whose converted amount exceeds usdRate, or any address
 * outside the wallet, first needs phone verification; onActivityResult then opens the pay password
 * dialog. The entered password picks the internal, outer or in-wallet submit. Every path shares
 * handleTransferError on failure and ends in finishWithRecord, which updates cached coin data and
 * closes the activity.
 */
package com.belveria.wallet.fragment.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.ValidatePhoneMsgActivity;
import com.belveria.wallet.activity.address.AddAddressActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.TransferInOutDao;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.dao.local.TransferAccountDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.belveria.wallet.widget.dialog.PayPasswordDialog;
import com.shizhefei.fragment.LazyFragment;

/**
 * 确认转账信息
 */
public class ConfirmTransferFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = ConfirmTransferFragment.class.getSimpleName();
    /**
     * Request code for ValidatePhoneMsgActivity; onActivityResult only acts on results that carry
     * this code.
     */
    private static final int REQUEST_VALIDATE_PHONE = 1000;
    private final int step = 1;

    private TransferAccountActivity transferActivity;

    private TextView tvToAddress, tvToAddressTail, tvAmount, tvFee, tvActualPay, tvNickName, tvPhone, tvOutAccount;
    private Button confirmButton;
    /**
     * Static, so every instance shares it and it starts at 0.0; loadExchangeRate overwrites it
     * only when BaseApplication.appVersion parses as a number.
     */
    public static double usdRate;
    /**
     * Holds the last password entered in the dialog; submit methods receive it as an argument as
     * well.
     */
    private String payPassword;
    private TextView tvTitle;
    private View lineTransferOut;
    private LinearLayout layoutOutAccount;

    /**
     * 是否是外部交易所
     */
    private boolean isOuterWebsite = false;

    /**
     * Filled by refreshTransferInfo and read by checkTransfer; if refresh returns early it keeps
     * its previous value, initially 0.0.
     */
    private double amount = 0.0;
    private String memo = "";
    private String coinName = "";
    /**
     * Kept from the last refresh so the add-address choice in onTransferDone can read coinName and
     * toToken after the transfer finishes.
     */
    private TransferAccountDao transferDao;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_confirm_transfer);
        initViews();
        initListeners();
    }

    private void initViews() {
        transferActivity = (TransferAccountActivity) getActivity();
        tvToAddress = (TextView) findViewById(R.id.transferTokenTv);
        tvToAddressTail = (TextView) findViewById(R.id.transferTokenTowTv);
        tvAmount = (TextView) findViewById(R.id.transferAmountTv);
        tvFee = (TextView) findViewById(R.id.feeTv);
        tvActualPay = (TextView) findViewById(R.id.actualPayTv);
        tvNickName = (TextView) findViewById(R.id.nickNameTv);
        tvPhone = (TextView) findViewById(R.id.phoneNumTv);
        confirmButton = (Button) findViewById(R.id.btn_confirm_transfer);
        lineTransferOut = findViewById(R.id.lineTransferOutView);
        tvOutAccount = (TextView) findViewById(R.id.transferOutAccountTv);
        layoutOutAccount = (LinearLayout) findViewById(R.id.transferOutAccountLl);
    }

    /**
     * Refreshing on each visibility change makes values entered on the previous page show up when
     * this page is swiped into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(TAG, "setUserVisibleHint——>" + isVisibleToUser);
        if (isVisibleToUser) {
            refreshTransferInfo();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         * 当Fragment中的视图被初始化完成后，系统回调到这里
         * 这时候可以做一些业务逻辑处理了
         */
        LogUtils.debug(TAG, "onActivityCreated");
        refreshTransferInfo();
    }

    private void refreshTransferInfo() {
        // 读取限额
        loadExchangeRate();
        // Falls back to getActivity() when initViews has not run yet, and returns without touching
        // views if the fragment is detached.
        if (transferActivity == null) {
            transferActivity = (TransferAccountActivity) getActivity();
            if (transferActivity == null) {
                return;
            }
        }
        transferDao = transferActivity.transferDao;
        // A blank amount means nothing is ready to confirm: the views and the amount field keep
        // what they had.
        if (transferDao == null || StringUtils.isBlank(transferDao.amount)) {
            return;
        }
        // 设置要转账的币种名称
        coinName = transferDao.coinName == null ? "" : transferDao.coinName;
        // 设置转币数量
        tvAmount.setText(transferDao.amount + " " + transferDao.coinName);
        // Not caught, so a non-numeric amount or charge throws NumberFormatException here or in
        // the total below.
        amount = Double.parseDouble(transferDao.amount);

        // 设置手续费
        tvFee.setText(transferDao.charge + " " + transferDao.coinName);
        // 设置实际付款
        String actualPay = StringUtils.formatDecimal((Double.parseDouble(transferDao.amount) + Double.parseDouble(transferDao.charge)));
        // Total is amount plus charge; for example "10" and "0.5" give 10.5, which
        // StringUtils.formatDecimal then formats.
        tvActualPay.setText(actualPay + " " + transferDao.coinName);
        // 设置转账昵称
        String nickNameTo = "";

        if (getActivity() != null && (getActivity() instanceof TransferAccountActivity)) {
            // Names are taken as they stand: getFromAddress fills the nickname row and
            // getToAddress the out-account row, and a blank value hides its row.
            String nickName = ((TransferAccountActivity) getActivity()).getFromAddress();
            String transferOutAccount = ((TransferAccountActivity) getActivity()).getToAddress();
            if (StringUtils.isNotBlank(nickName)) {
                tvNickName.setText(nickName);
            } else {
                tvNickName.setVisibility(View.GONE);
            }
            //transferOutAccount 不为空时 让控件显示 显示转出账户
            if (StringUtils.isNotBlank(transferOutAccount)) {
                lineTransferOut.setVisibility(View.VISIBLE);
                layoutOutAccount.setVisibility(View.VISIBLE);
                tvOutAccount.setText(transferOutAccount);
            } else {// 让控件隐藏
                lineTransferOut.setVisibility(View.GONE);
                layoutOutAccount.setVisibility(View.GONE);
            }
            // A non-blank out account is wrapped in parentheses, for example "abc" becomes
            // "(abc)", and appended in grey after the address.
            if (StringUtils.isBlank(transferOutAccount)) {
                nickNameTo = "";
            } else {
                nickNameTo = "(" + transferOutAccount + ")";
            }
        }

        // 设置转币地址
        String transferAddressTo = transferDao.toToken;
        LogUtils.debug(TAG, "要显示的转账地址是——>" + transferAddressTo);
        // Splits long addresses at 30 characters. For a 42-character address, the first 30 go
        // plain into tvToAddress and the last 12 plus nickNameTo go grey into the tail view.
        // Shorter addresses go entirely grey into tvToAddress and the tail view is hidden.
        if (transferAddressTo != null && transferAddressTo.length() > 30) {
            // 地址超过30个字符长度时

            tvToAddress.setText(transferAddressTo.substring(0, 30));
            String address = "<font color=\"#999999\">" + transferAddressTo.substring(30, transferAddressTo.length()) + "</font>"
                    + "<font color=\"#999999\"> " + nickNameTo + "</font>";
            tvToAddressTail.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the font tags into coloured spans; set as plain text they would
            // show literally.
            tvToAddressTail.setText(Html.fromHtml(address));
        } else {
            String address = "<font color=\"#999999\">" + transferAddressTo + "</font>" + "<font color=\"#999999\"> " + nickNameTo + "</font>";
            tvToAddressTail.setVisibility(View.GONE);
            tvToAddress.setText(Html.fromHtml(address));
        }
    }

    private void loadExchangeRate() {
        // Parses only non-blank text; on NumberFormatException the stack trace is printed and
        // usdRate keeps its previous value.
        if (StringUtils.isNotBlank(BaseApplication.appVersion)) {
            try {
                usdRate = Double.parseDouble(BaseApplication.appVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    private void initListeners() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_transfer:
                checkTransfer();
                break;
            default:
                break;
        }
    }

    // 检查转账
    private void checkTransfer() {
        LogUtils.debug(TAG, "judgeExchangeInnerOrOuter 当前的转账数值——>" + transferActivity.transferDao.amount);
        // Decides the route. An in-wallet address is compared against the converted threshold; any
        // other address always goes through phone verification.
        if (transferActivity.transferDao.isCoinAddrInWallet) {
            // 如果在当前钱包内，按汇率折算后再与限额比较
            LogUtils.debug(TAG, "当前的汇率是——>" + TransferFragment.rateToRmb);
            // Example: amount 100, rateToRmb 7.0 and usdRate 500 give 700 > 500, so the phone must
            // be verified, while amount 50 gives 350 and goes straight to the password dialog.
            // With rateToRmb at 0 or below, the password dialog always opens directly.
            if (TransferFragment.rateToRmb > 0.0 && amount * TransferFragment.rateToRmb > usdRate) {
                validatePhone();
            } else {
                showPasswordDialog();
            }
        } else {
            // Set to true for outside addresses so the password callback later picks
            // submitOuterTransfer; nothing in this class sets it back to false.
            isOuterWebsite = true;
            validatePhone();
        }
    }

    /**
     * Reached either directly from checkTransfer or from onActivityResult after the phone has been
     * verified.
     */
    private void showPasswordDialog() {
        // 弹出支付密码
        PayPasswordDialog.newInstance(transferActivity, new PayPasswordDialog.PasswordListener() {
            @Override
            public void onPasswordComplete(String password, final PayPasswordDialog dialog) {
                payPassword = password;
                // A blank password sends nothing and leaves the dialog open.
                if (StringUtils.isNotBlank(payPassword)) {
                    // The toToken match on R.string.hengjiu is checked first, so it selects the
                    // internal submit even when isOuterWebsite is true.
                    if (getString(R.string.hengjiu).equals(transferActivity.transferDao.toToken)) {
                        // 内部账户转账
                        submitInnerTransfer(payPassword, dialog);
                    } else if (isOuterWebsite) {
                        // 转账到外部交易所
                        submitOuterTransfer(payPassword, dialog);
                    } else {
                        // 转账到当前钱包
                        submitTransfer(payPassword, dialog);
                    }
                }
            }
        });
    }

    /**
     * 提交内部账户划转
     */
    private void submitInnerTransfer(String payPassword, final PayPasswordDialog dialog) {
        // Checked before showLoadingDialog() is called and before any request is built.
        if (transferActivity == null || transferActivity.transferDao == null || StringUtils.isBlank(transferActivity.transferDao.amount)) {
            // Returns before the loading dialog is shown, so no spinner is left on screen when
            // there is nothing to send.
            ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.op_later));
            return;
        }
        showLoadingDialog();
        WalletProto walletProto = new WalletProto();
        // Captured final so the callback uses the coin name from submit time.
        final String coinName = transferActivity.transferDao.coinName;
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        // Internal transfers carry an empty memo; the session token comes from AppCache.
        WalletProto.OutGoldRequest request = new WalletProto.OutGoldRequest(coinName, transferActivity.transferDao.amount, payPassword, "", token);
        walletProto.outGold(request, new ProtoBase.ResultCallback<TransferInOutDao>() {
            @Override
            public void onSuccess(final TransferInOutDao dao) {
                ConfirmTransferFragment.this.hideLoadingDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The dialog and loading view are closed before navigating, so neither stays above
                // the next screen.
                ToastUtils.showEnabledToast(ConfirmTransferFragment.this.getApplicationContext(), getString(R.string.transfer_abid_already_send));
                // With an order number, the detail page opens for that record; otherwise the
                // general trade history list opens.
                if (dao != null && dao.result != null && StringUtils.isNotBlank(dao.result.orderNo)) {
                    startActivity(new Intent(getActivity(), TradeHistoryDetailActivity.class).putExtra("recdId", dao.result.orderNo));
                } else {
                    startActivity(new Intent(getActivity(), TradeHistoryActivity.class));
                }
                // Reads transferDao.amount when the callback runs, then updates the cached coin
                // info and finishes the host activity.
                finishWithRecord(coinName, transferActivity.transferDao.amount);
            }

            @Override
            public void onFailure(String error, TransferInOutDao data) {
                ConfirmTransferFragment.this.hideLoadingDialog();
                // Only a non-null data object can supply a code for handleTransferError; without
                // one, the error is simply toasted.
                if (data != null) {
                    boolean needReturn = handleTransferError(dialog, error, data.code);
                    if (needReturn) {
                        return;
                    }
                }
                ToastUtils.showToast(ConfirmTransferFragment.this.getApplicationContext(), error);
                if (data != null && data.result != null) {
                    // Passes the code and the server's url and desctxt so DisplayUtil can react to
                    // specific codes.
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    /**
     * @param dialog 弹框
     * @param error  错误信息
     * @param resCode 返回码
     * @return true 代表要return，false代表继续
     */
    private boolean handleTransferError(final PayPasswordDialog dialog, String error, int resCode) {
        final String resMsg = error;
        // A timeout result is uncertain, so the user is asked to check the trade page; the
        // password dialog is not dismissed and true stops the caller.
        if (StringUtils.isNotBlank(error) && error.equals(getString(R.string.connect_time_out))) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.turn_to_trade_page_and_confirm_info));
            return true;
        }
        // Code 40012 with a message shows the error inside the dialog and keeps it open for
        // another try; with a blank message it falls through and returns false.
        if (resCode == 40012) {
            if (dialog != null && StringUtils.isNotBlank(error)) {
                dialog.showError(error);
                return true;
            }
        } else {
            // Every other code closes the password dialog before anything else is shown.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (resCode == 20004 && StringUtils.isNotBlank(error)) {
                DialogUtil.showIndexedDialog(getActivity(), R.mipmap.icon_err, resMsg, getString(R.string.i_know), new ValidationCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        ((CommonDialog) object).dismiss();
                    }
                });
                return true;
            }
        }
        // False tells the caller to toast the error and run DisplayUtil.handleErrorCode.
        return false;
    }

    /**
     * 验证手机
     */
    private void validatePhone() {
        // The pay_type extra is set to true; the result comes back through onActivityResult under
        // REQUEST_VALIDATE_PHONE.
        Intent intent = new Intent(getActivity(), ValidatePhoneMsgActivity.class).putExtra("pay_type", true);
        startActivityForResult(intent, REQUEST_VALIDATE_PHONE);
    }

    private void submitTransfer(String payPassword, final PayPasswordDialog dialog) {
        // The target and amount are copied into finals before the async call, so the callback uses
        // the submitted values.
        final String toWho = transferActivity.transferDao.toToken;
        final String amount = transferActivity.transferDao.amount;
        // Uses the activity's memo; the memo field of this class is not read here.
        String memo = transferActivity.memo;
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        // 提交钱包划转
        showLoadingDialog();
        WalletProto walletProto = new WalletProto();
        // Copies the coinName field set in refreshTransferInfo, so the callback is not affected by
        // a later refresh.
        final String coinName = this.coinName;
        walletProto.transferInOutWallet(new WalletProto.TransferInOutWalletRequest(toWho, amount, payPassword, memo, token, this.coinName),
                new ProtoBase.ResultCallback<TransferInOutDao>() {
            @Override
            public void onSuccess(final TransferInOutDao dao) {
                ConfirmTransferFragment.this.hideLoadingDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // 转账成功后，将其余额设置为需要强制刷新，用于刷新首页
                SpUtil.saveBoolean(ConfirmTransferFragment.this.getApplicationContext(), "force_home_refresh", true);
                ToastUtils.showEnabledToast(ConfirmTransferFragment.this.getApplicationContext(), getString(R.string.transfer_success));
                // onTransferDone decides between offering to save the address and going straight
                // to trade history.
                onTransferDone(dao, coinName, amount);
            }

            @Override
            public void onFailure(String error, TransferInOutDao dao) {
                ConfirmTransferFragment.this.hideLoadingDialog();
                if (dao != null) {
                    boolean needReturn = handleTransferError(dialog, error, dao.code);
                    if (needReturn) {
                        return;
                    }
                }
                ToastUtils.showToast(transferActivity, error);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * 提交外部交易所划转
     */
    private void submitOuterTransfer(String payPassword, final PayPasswordDialog dialog) {
        String outerTransferAddr = transferActivity.transferDao.toToken;
        String amount = transferActivity.transferDao.amount;
        LogUtils.debug(TAG, "transferToOuterWebsite amount值是——>" + amount);
        // Final copy of the amount for use inside the callback.
        final String amountTemp = amount;
        String memo = transferActivity.memo;
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        showLoadingDialog();
        WalletProto walletProto = new WalletProto();
        final String coinName = this.coinName;
        // Same transferInOutWallet request as submitTransfer; only the success toast text differs.
        walletProto.transferInOutWallet(new WalletProto.TransferInOutWalletRequest(outerTransferAddr, amount, payPassword, memo, token, this.coinName), new ProtoBase.ResultCallback<TransferInOutDao>() {
            @Override
            public void onSuccess(final TransferInOutDao dao) {
                ConfirmTransferFragment.this.hideLoadingDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Marks the home balance for a forced refresh, as the in-wallet path does.
                SpUtil.saveBoolean(ConfirmTransferFragment.this.getApplicationContext(), "force_home_refresh", true);
                ToastUtils.showEnabledToast(ConfirmTransferFragment.this.getApplicationContext(), getString(R.string.transfer_abid_already_send));
                onTransferDone(dao, coinName, amountTemp);
            }

            @Override
            public void onFailure(String error, TransferInOutDao dao) {
                ConfirmTransferFragment.this.hideLoadingDialog();
                if (dao != null) {
                    boolean needReturn = handleTransferError(dialog, error, dao.code);
                    if (needReturn) {
                        return;
                    }
                }
                ToastUtils.showToast(transferActivity, error);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
                }
            }
        });
    }

    /**
     * 划转成功后调用
     */
    private void onTransferDone(TransferInOutDao dao, final String coinName, final String amount) {
        // When the server reports the address is not saved, the user is offered to add it. Here
        // onCancel is the path that opens AddAddressActivity, and onSkip just finishes.
        if (dao != null && dao.result != null && !dao.result.addrExist) {
            // 地址不存在时，弹出对话框，让用户选择是否添加为常用地址
            DialogUtil.showConfirmDialog((Context) getActivity(), getString(R.string.gentle_hint), getString(R.string.add_phone_book),
                    getString(R.string.add_addr), getString(R.string.next_time), new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            // The dialog can outlive the fragment, so nothing is started once the
                            // fragment is detached.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            // 添加常用地址
                            if (transferDao != null && StringUtils.isNotBlank(transferDao.coinName) && StringUtils.isNotBlank(transferDao.toToken)) {
                                // Runs only when transferDao has both a coin name and an address;
                                // otherwise onCancel leaves the page open.
                                startActivity(new Intent(getActivity(), AddAddressActivity.class).putExtra("COIN_ADDRESS", transferDao.toToken).putExtra
                                        ("coin_name", transferDao.coinName));
                                finishWithRecord(coinName, amount);
                            }
                        }

                        @Override
                        public void onSkip() {
                            super.onSkip();
                            finishWithRecord(coinName, amount);
                        }
                    });
        } else {
            // With an order number, the detail page opens for it; otherwise the trade history list
            // opens. The page closes either way.
            if (dao != null && dao.result != null && StringUtils.isNotBlank(dao.result.orderNo)) {
                startActivity(new Intent(getActivity(), TradeHistoryDetailActivity.class).putExtra("recdId", dao.result.orderNo));
            } else {
                startActivity(new Intent(getActivity(), TradeHistoryActivity.class));
            }
            finishWithRecord(coinName, amount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult");
        switch (requestCode) {
            case REQUEST_VALIDATE_PHONE:
                // Proceeds only with RESULT_OK, non-null data and check_msg_ok set to true;
                // otherwise nothing happens and the user can press confirm again.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.getBooleanExtra("check_msg_ok", false)) {
                        // 手机验证通过后弹出支付密码
                        showPasswordDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新缓存的币种信息并关闭页面
     */
    private void finishWithRecord(String coinName, String amount) {
        // Updates the cached coin info with the transferred amount before closing; finish is
        // skipped if the fragment is already detached.
        CoinDataHelper.updateCacheCoinInfo(coinName, amount);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
