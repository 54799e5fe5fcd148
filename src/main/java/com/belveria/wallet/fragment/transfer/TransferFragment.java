/*
 * Lets the user pick a coin, enter a destination address and an amount, and then checks the
 * transfer and hands it to the host TransferAccountActivity. The coin list is shown first from the
 * local cache and then replaced by the server's list, and refreshSelectedCoin picks the default
 * coin each time. Text, scroll and click listeners ask the server whether the address belongs to
 * this wallet, and they store the answer in the host's transferDao.isCoinAddrInWallet. That flag
 * decides which fee field calculateFee uses and what the pay hint shows. The Next button runs
 * submitTransfer, then checkAuditRealAuth, then checkBalanceAndSubmit, then a fresh in-wallet
 * query, then prepareTransfer, which fills transferDao and finishes by calling
 * activity.setStatusTheme(mode).
 */
package com.belveria.wallet.fragment.transfer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.activity.HengJiuTransferActivity;
import com.belveria.wallet.activity.address.AddressListActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.adapter.Refreshable;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.CoinBalanceSimpleInfoListDao;
import com.belveria.wallet.dao.IsCoinAddrInWalletDao;
import com.belveria.wallet.dao.child.AddressInfo;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.ObservableScrollView;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.belveria.wallet.widget.combineedittext.SearchEditTextListener;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Lazy fragment that casts its host to TransferAccountActivity in several places, so any other
 * host throws ClassCastException when initViews runs.
 */
public class TransferFragment extends com.shizhefei.fragment.LazyFragment implements View.OnClickListener {

    /**
     * Request code for the QR capture screen; its result extras carry result_type 1 with
     * result_string, or result_type 2 when decoding failed.
     */
    public static final int REQUEST_CODE_SCAN = 111;
    /**
     * Results under this code carry an image Uri, which onActivityResult decodes as a QR code.
     */
    public static final int REQUEST_CODE_ALBUM = 112;
    /**
     * A result under this code only shows a toast; nothing else changes.
     */
    public static final int REQUEST_CODE_SETTING = 101;
    private final static String TAG = "TransferFragment";
    //恒久转账界面返回request码
    private static final int REQUEST_CODE_HENGJIU = 1000;
    /**
     * Result under this code is an address picked from the address list, possibly with a coin name
     * and a note.
     */
    private static final int REQUEST_CODE_ADDRESS = 1001;
    /**
     * 人民币转换比例
     */
    public static double rateToRmb;
    /**
     * Passed to activity.setStatusTheme as the final step of prepareTransfer, after every check
     * has passed.
     */
    private final int mode = 1;
    /**
     * Host activity cast in initViews; its transferDao is the shared record that the in-wallet
     * checks, calculateFee and prepareTransfer all write into.
     */
    private TransferAccountActivity activity;
    /**
     * Shows the minimum amount followed by the coin name, for example "10 PET".
     */
    private TextView leastTransferOutView, // 最小转账数量
            transferToHengjiuView; // 转账至恒久网
    private TextView balanceView, coinTypeView;
    /**
     * The trimmed contents of these two fields decide whether fee hints, in-wallet checks and the
     * minimum-amount row are shown.
     */
    private CombineEditText addressInput, amountInput;
    private TextView putAllView, payHintView, walletAddressHint;
    private Button nextStepButton;
    private ObservableScrollView scrollView;
    /**
     * Made visible for addresses outside the wallet by the in-wallet callbacks.
     * updateLeastTransferOut shows it only when the coin name, the address and the amount are all
     * non-blank.
     */
    private LinearLayout leastTransferOutLayout;
    /**
     * 最小的转账金额
     */
    private double leastTransferOutAmount = 0.0;
    /**
     * Filled in place with clear and addAll, first from the local cache and then from the server.
     * Positions in it are what selectCoin, the coin dialog, selectedPosition and the HengJiu
     * screen exchange.
     */
    private ArrayList<SimpleCoinInfo> coinList = new ArrayList<>();
    /**
     * 当前选定的币种
     */
    private SimpleCoinInfo selectedCoin;
    //  当前选定的币种的position
    private int selectedPosition;
    /**
     * 当前币种存放在本地钱包的余额
     */
    private String balance;
    /**
     * Latest non-empty text typed in the address field; the address listener stores it untrimmed.
     */
    private String curCoinAddress = "";
    /**
     * Address of the last in-wallet check whose response arrived. Success and failure both set it
     * equal to curCoinAddress, and the scroll listener checks again only when the two differ.
     */
    private String lastCoinAddress = "";
    /**
     * Becomes true after the first successful in-wallet check and is never reset here. While it is
     * false, any amount edit sends a check.
     */
    private boolean addressChecked = false;
    /**
     * Its content is copied into activity.memo just before hand-off.
     */
    private CombineEditText tagInput;
    private GeneralSettingItem coinItem;
    /**
     * True by default. The put-all click sets it to false; the amount listener then sets it back
     * to true and returns early on the next change it sees, so that one change does not redraw the
     * hint.
     */
    private boolean skipNextTextChange = true;

    /**
     * Order matters: initViews must look up the views before initData writes balance, label and
     * address into them, and bindListeners runs last, after the initial data is already on screen.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // The layout has to be set before any findViewById in initViews.
        setContentView(R.layout.fragment_transfer_account);
        initViews();
        initData();
        bindListeners();
    }

    /**
     * Looks up the views and applies the starting look; refreshCoinInfo later replaces the "select
     * coin" hint with the "switch coin" hint once a coin with an icon is chosen.
     */
    private void initViews() {
        activity = (TransferAccountActivity) getActivity();
        balanceView = (TextView) findViewById(R.id.tv_available_balance);
        coinTypeView = (TextView) findViewById(R.id.coinTypeTv);
        leastTransferOutView = (TextView) findViewById(R.id.leastTransferOutAmountTv);
        addressInput = (CombineEditText) findViewById(R.id.addressCet);
        amountInput = (CombineEditText) findViewById(R.id.amountCet);
        nextStepButton = (Button) findViewById(R.id.btn_next_step);
        transferToHengjiuView = (TextView) findViewById(R.id.tv_transfer_to_hengjiu);
        putAllView = (TextView) findViewById(R.id.putAllTv);
        payHintView = (TextView) findViewById(R.id.payHintTv);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        leastTransferOutLayout = (LinearLayout) findViewById(R.id.leastTransferOutAmountLl);
        walletAddressHint = (TextView) findViewById(R.id.walletAddressInputHint);
        tagInput = (CombineEditText) findViewById(R.id.tagCet);
        coinItem = (GeneralSettingItem) findViewById(R.id.coinGsi);
        coinItem.setSettingRightHintContent(getString(R.string.select_coin_type));
        coinItem.setSettingNameColorId(R.color.color_font_black_grey);
        coinItem.arrowView.setImageResource(R.mipmap.ic_arrow_right);
        coinItem.rightHintView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_font_grey_white));
        addressInput.setTextColors(R.color.color_font_black_grey,
                R.color.color_font_grey_white,
                R.color.color_font_black_grey,
                R.color.color_font_black_grey);
        amountInput.setTextColors(R.color.color_font_black_grey,
                R.color.color_font_grey_white,
                R.color.color_font_black_grey,
                R.color.color_font_black_grey);

    }

    /**
     * 初始化fragment数据
     */
    private void initData() {
        // 从本地获取一遍币种列表信息，并将选定币种的余额、最小转账额、币种名显示到界面上
        coinList.clear();
        // Cached coins are shown at once, so the screen has a selection before the network
        // answers.
        coinList.addAll(CoinDataHelper.returnSimpleCoinInfoListFromLocal());
        // refreshSelectedCoin runs twice: now with cached data, and again in fetchCoinList's
        // success callback with the server's list.
        refreshSelectedCoin();
        // 向服务器请求一遍币种列表信息，请求之后的逻辑跟上面的逻辑保持一致
        fetchCoinList();
    }

    /**
     * 从服务器获取币种列表信息
     */
    private void fetchCoinList() {
        //判断activity是否存活
        if (!isAdded() || getActivity() == null) {
            // A detached fragment sends no request, so neither callback runs against a missing
            // activity.
            return;
        }
        LogUtils.debug(TAG, "fetchCoinListData");
        WalletProto proto = new WalletProto();
        WalletProto.CoinBalanceInfoRequest request =
                new WalletProto.CoinBalanceInfoRequest(
                        "");
        // Success replaces the list and selection and caches the list; failure leaves the cached
        // list on screen.
        proto.queryCoinBalanceInfo(request, new ProtoBase.ResultCallback<CoinBalanceSimpleInfoListDao>() {

            @Override
            public void onSuccess(CoinBalanceSimpleInfoListDao data) {
                // A missing response, result or list only shows a retry toast and leaves the
                // cached coins on screen.
                if (data == null || data.result == null || data.result.list == null || data.result.list.size() < 0) {
                    ToastUtils.showShortToastOnUi(getActivity(), getString(R.string.obtain_again));
                    return;
                }
                // The list is replaced only after a usable response, so a failed or empty reply
                // keeps the local list.
                if (coinList != null) {
                    coinList.clear();
                }
                if (coinList != null) {
                    coinList.addAll(data.result.list);
                }
                // The selection is redone on the new data before the list is saved, so the next
                // start of the screen begins from this list.
                refreshSelectedCoin();
                CoinDataHelper.saveSimpleCoinInfoListToLocal(data.result.list);
            }

            @Override
            public void onFailure(String message, CoinBalanceSimpleInfoListDao data) {
                // The server's message is always toasted; handleErrorCode is called only when the
                // reply also carries a result with url and desctxt.
                ToastUtils.showLongToast(getActivity(), message);
                if (data != null && data.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(),data.code,data.result.url,data.result.desctxt);
                }
            }
        });
    }

    /**
     * 更新当前币种界面显示信息
     * 1.优先选定币种列表中的PET币种，没有则选定列表中的第一个币种
     * 2.如果Activity传递过来了币种，则以其为当前币种
     */

    private void refreshSelectedCoin() {
        // Picks the default coin, then lets the host's passed-in coin override it, then redraws
        // the coin row.
        if (coinList == null) {
            return;
        }
        // 当coinList的size大于0时，遍历coinList，获取PET币种（没有则取第一个币种）数据并更新界面信息
        if (coinList.size() > 0) {
            // Set when a coin whose name upper-cases to "PET" is found. For the list [BTC, pet,
            // ETH], "pet" is chosen at index 1. Only selectedCoin is set here; selectedPosition
            // comes from restoreCoinFromActivity or selectCoin.
            boolean isHaveUsdt = false;
            for (SimpleCoinInfo coin : coinList) {
                if (coin.coin.toUpperCase().equals("PET")) {
                    balance = coin.amount;
                    balanceView.setText(balance);
                    updateLeastTransferOut(coin.limitOutMinAmount, coin.coin);
                    selectedCoin = coin;
                    isHaveUsdt = true;
                    break;
                }
            }
            // With no PET coin, the first list entry becomes the default, together with its
            // balance and minimum.
            if (!isHaveUsdt) {
                SimpleCoinInfo coin = coinList.get(0);
                balance = coin.amount;
                balanceView.setText(balance);
                updateLeastTransferOut(coin.limitOutMinAmount, coin.coin);
                selectedCoin = coin;
            }

        }
        // 如果Activity有传递过来币种信息，则覆盖当前选定的币种
        restoreCoinFromActivity();
        // 刷新界面等信息
        refreshCoinInfo();

    }

    /**
     * 根据Activity传递过来的币种和地址信息更新当前币种
     */
    private void restoreCoinFromActivity() {
        // Copies the coin name and address that the host activity carries into this screen.
        if (getActivity() == null) {
            return;
        }
        String coinName = ((TransferAccountActivity) getActivity()).coinName;
        // A null coin name means the host passed no coin; the default selection and the address
        // field stay untouched.
        if (coinName == null) {
            return;
        }
        String coinAddress = ((TransferAccountActivity) getActivity()).coinAddress;

        // The address is filled in before the coin is matched, and also when the coin name matches
        // nothing.
        if (StringUtils.isNotBlank(coinAddress)) {
            LogUtils.debug(TAG, "coinAddress——>" + coinAddress);
            setAddressText(coinAddress);
        }

        // An empty name replaces the default with a fresh SimpleCoinInfo, unless a list entry's
        // coin also equals the empty string in the loop below.
        if (coinName.equals("")) {
            selectedCoin = new SimpleCoinInfo();
        }
        if (coinList != null) {
            // Reset to 0 before matching, so a name that is not in the list leaves selectedCoin at
            // the default but selectedPosition at 0.
            selectedPosition = 0;
            for (int i = 0; i < coinList.size(); i++) {
                // Exact, case-sensitive match, unlike the upper-cased PET lookup in
                // refreshSelectedCoin.
                if (coinList.get(i).coin != null && coinName.equals(coinList.get(i).coin)) {
                    // 找到了Activity传递过来的对应币种
                    selectedPosition = i;
                    selectedCoin = coinList.get(i);
                    // 获取币种列表中对应的币种更新转账所用的币种，最小转账数量和当前币种
                    updateLeastTransferOut(selectedCoin.limitOutMinAmount, selectedCoin.coin);
                    // The balance field changes only when the matched coin has a non-empty amount;
                    // balanceView is updated afterwards by refreshCoinInfo.
                    if (selectedCoin != null && !TextUtils.isEmpty(selectedCoin.amount)) {
                        balance = selectedCoin.amount;
                    }
                    break;
                }
            }
        }
    }


    /**
     * 更新最小转账金额信息，并显示到界面
     *
     * @param amount   最小转账金额
     * @param coinName 币种名
     */
    private void updateLeastTransferOut(String amount, String coinName) {
        //进来币种就刷新，但是没地址，不显示
        if (StringUtils.isBlank(amount)) {
            // A blank minimum is treated as "0", so the label reads "0 " followed by the coin name
            // and the out-of-wallet minimum check passes any positive amount.
            amount = "0";
        }

        // An unparsable minimum such as "abc" keeps the previous leastTransferOutAmount, while the
        // label still shows the raw text.
        try {
            leastTransferOutAmount = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        leastTransferOutView.setText(amount + " " + coinName);
        // At start-up the amount field is empty, so the row stays hidden until both fields are
        // filled.
        if (StringUtils.isNotBlank(coinName) && StringUtils.isNotBlank(addressInput.getContent()) && StringUtils.isNotBlank(amountInput.getContent())) {
            leastTransferOutLayout.setVisibility(View.VISIBLE);
        } else {
            leastTransferOutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the scroll, address and amount listeners and sends the four clickable views to
     * onClick.
     */
    private void bindListeners() {
        // Scrolling also re-runs an address check that typing alone did not trigger.
        scrollView.setOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                LogUtils.debug(TAG, "onScrollChanged" +
                        " lastCoinAddress——>" + lastCoinAddress + "  curCoinAddress——>" + curCoinAddress);
                // The condition comes down to this: lastCoinAddress is non-blank and differs from
                // curCoinAddress. So a check runs only after an address has been checked once and
                // then edited; before the first check, lastCoinAddress is "" and scrolling does
                // nothing.
                if (!StringUtils.isBlank(lastCoinAddress) &&
                        (!StringUtils.isNotBlank(lastCoinAddress) || !lastCoinAddress.equals(curCoinAddress))) {
                    LogUtils.debug(TAG, "需要进行站内站外的网络请求判断");
                    checkAddressInWallet();
                }
            }
        });
        addressInput.setCombineEditTextListener(new SearchEditTextListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Any edit clears a note that came from the address list.
                addressInput.setSubTitle("");
                // An empty field shows the scan icon and the address-book icon; a non-empty field
                // shows a clear cross instead, which changes what onLeftIconClick does.
                if (s == null || s.toString().length() == 0) {
                    addressInput.setLeftIcon(R.mipmap.icon_scan_blue);
                    addressInput.setRightIconVisible(true);
                } else {
                    addressInput.setRightIconVisible(false);
                    addressInput.setLeftIcon(R.mipmap.icon_cross);
                }
                // Clearing the field hides both hints and returns before curCoinAddress is
                // updated, so curCoinAddress keeps the last non-empty address.
                if (s == null || s.length() == 0) {
                    payHintView.setVisibility(View.GONE);
                    walletAddressHint.setVisibility(View.GONE);
                    return;
                }
                curCoinAddress = s.toString();
                // An address that fails isValidAccount shows the format hint and sends no check.
                if (!StringUtils.isValidAccount(s.toString().trim())
                        ) {
                    walletAddressHint.setVisibility(View.VISIBLE);
                    return;
                } else {
                    walletAddressHint.setVisibility(View.GONE);
                }
                //判断是否需要进行站内站外请求
                if (StringUtils.isNotBlank(amountInput.getContent().trim().toString())) {
                    if (s.toString().trim().length() >= 11) {
                        checkAddressInWallet();
                    }
                }
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                // The same icon clears a non-empty field, or starts scanning when the field is
                // empty.
                if (addressInput.getContent() != null && addressInput.getContent().toString().trim().length() > 0) {
                    addressInput.setContent("");
                } else {
                    // The scan screen is opened from the Refreshable callback handed to the host's
                    // requestPermission.
                    activity.requestPermission(new Refreshable() {
                        @Override
                        public void refresh() {

                            // The two extras pass the capture screen its localized labels.
                            Intent intent = new Intent(activity, CaptureActivity.class)
                                    .putExtra("scan_qrcode", getString(R.string.scan_qrcode))
                                    .putExtra("photo_album", getString(R.string.photo_albumn));
                            startActivityForResult(intent, REQUEST_CODE_SCAN);
                        }
                    });
                }
            }

            @Override
            public void onRightIconClick() {
                super.onRightIconClick();
                // Stops before starting an activity from a detached fragment.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                // The picked address comes back under REQUEST_CODE_ADDRESS.
                startActivityForResult(new Intent(getActivity(), AddressListActivity.class), REQUEST_CODE_ADDRESS);
            }
        });

        // Keeps the pay hint in step with the amount and triggers the first in-wallet check.
        amountInput.setCombineEditTextListener(new SearchEditTextListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // A non-empty amount removes the left icon; an empty one shows the cross, which
                // clears the field when tapped.
                if (s != null && s.toString().length() > 0) {
                    amountInput.setLeftIcon(0);
                    payHintView.setVisibility(View.VISIBLE);
                } else {
                    amountInput.setLeftIcon(R.mipmap.icon_cross);
                    payHintView.setVisibility(View.GONE);
                }

                // With no coin yet, only the icons and hint visibility change.
                if (selectedCoin == null) {
                    return;
                }

                // Consumes the one change flagged by the put-all click, resetting the flag so the
                // following edits are handled normally.
                if (!skipNextTextChange) {
                    LogUtils.debug(TAG, "onTextChanged 需要拦截textWatcher事件监听");
                    skipNextTextChange = true;
                    return;
                }
                // Without an address, no fee can be shown, so the hint is hidden.
                if (StringUtils.isBlank(addressInput.getContent().trim().toString())) {
                    payHintView.setVisibility(View.GONE);
                    return;
                }

                if (getSelectedCoinName().equals("")) {
                    return;
                }
                // The current address was already checked, so only the hint is redrawn with the
                // known in-wallet flag; no request is sent.
                if (StringUtils.isNotBlank(lastCoinAddress) && StringUtils.isNotBlank(curCoinAddress) && lastCoinAddress.equals(curCoinAddress)) {
                    refreshHintView();
                    return;
                }
                // Only the first check is sent from here. Once addressChecked is true, a changed
                // address is rechecked by the address listener or the scroll listener instead.
                if (!addressChecked) {
                    checkAddressInWallet();
                }
                // Drawn at once with the flag from the last check; if a request is in flight, its
                // success redraws through refreshHintView. Example: amount 10 with a fixed fee 0.5
                // shows an actual pay of 10.5 including a 0.5 fee.
                payHintView.setVisibility(View.VISIBLE);
                String html = "<font color=\"#333333\">" + getString(R.string.actual_pay) + "</font>" +
                        "<font color=\"#333333\">" + getActualPayText() + " " + selectedCoin.coin + "(" + getString(R.string.contain_fee) + StringUtils.formatDecimal(calculateFee()) + "</font><font color=\"#333333\"> " + selectedCoin.coin + ")</font>";
                payHintView.setText(Html.fromHtml(html));
            }

            @Override
            public void onLeftIconClick() {
                super.onLeftIconClick();
                // Clears the amount; the resulting text change hides the pay hint.
                amountInput.setContent("");
            }
        });

        // All four clicks are handled in onClick by view id.
        putAllView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        transferToHengjiuView.setOnClickListener(this);
        coinItem.setOnClickListener(this);
    }

    /**
     * Selects the coin at a list position and refreshes the balance, labels, hint and in-wallet
     * state for it.
     */
    private void selectCoin(int position) {
        // A position past the end leaves selectedCoin unchanged; updateBalance then also returns
        // without touching the views.
        if (coinList != null && coinList.size() > position) {
            if (coinList.get(position) != null) {
                selectedPosition = position;
                selectedCoin = coinList.get(position);
                // 获取币种列表中对应的币种更新转账所用的币种，最小转账数量和当前币种
                updateLeastTransferOut(coinList.get(position).limitOutMinAmount, coinList.get(position).coin);
                // Stores the selected coin's coin field in the host's balance field.
                if (getActivity() != null && getActivity() instanceof TransferAccountActivity) {
                    ((TransferAccountActivity) getActivity()).balance = coinList.get(position).coin;
                }
            }
        }
        // updateBalance writes coinTypeView with two leading spaces; refreshCoinInfo then
        // overwrites it without them when the coin has an icon and a name.
        updateBalance(position);
        getSelectedCoinName();
        // 刷新界面等信息
        refreshCoinInfo();
        // Without both an address and an amount, there is nothing to price, so the hint is hidden
        // and no check is sent.
        if (StringUtils.isBlank(addressInput.getContent().trim().toString()) || StringUtils.isBlank(amountInput.getContent().trim().toString())) {
            payHintView.setVisibility(View.GONE);
            return;
        }
        // The in-wallet request includes the coin name, so switching coins needs a fresh answer
        // even for the same address.
        refreshHintView();
        checkAddressInWallet();
    }

    //显示当前选定币种的信息
    private void refreshCoinInfo() {
        // Skips view updates once the host has been destroyed, for example when a server reply
        // arrives late.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        // A coin without an icon or a name leaves the coin row, unit, coin label and balance view
        // as they were.
        if (coinItem != null && selectedCoin != null && selectedCoin.icon != null && selectedCoin.coin != null) {
            coinItem.setSettingName(selectedCoin.coin);
            coinItem.setSettingIcon(selectedCoin.icon);
            coinItem.setSettingRightHintContent(getString(R.string.switch_coin));
            if (amountInput != null) {
                amountInput.setUnitText(selectedCoin.coin);
            }
            coinTypeView.setText(selectedCoin.coin);
            // A null amount is shown as an empty balance rather than the text "null".
            balanceView.setText(selectedCoin.amount == null ? "" : selectedCoin.amount);
        }
    }

    /**
     * Used for scanned, album-decoded and host-provided addresses; it moves focus to the amount
     * field next.
     */
    private void setAddressText(String address) {
        addressInput.setContent(address);
        amountInput.requestFocus();
        // Sets the same icons as the non-empty branch of the address listener.
        if (addressInput.getContent().toString().trim().length() != 0) {
            addressInput.setRightIconVisible(false);
            addressInput.setLeftIcon(R.mipmap.icon_cross);
        }
    }

    /**
     * 处理扫码、相册、地址列表等页面的返回结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results are read without checking resultCode; only the extras decide what happens.
        if (requestCode == REQUEST_CODE_SCAN) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // Type 1 fills the address; type 2 shows a decode-failure toast; any other type is
                // ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    LogUtils.debug(TAG, "返回的result扫描结果——>" + result);
                    setAddressText(result);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(activity, getString(R.string.analyse_qrcode_fail), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_CODE_ALBUM) {
            if (data != null) {
                // The Uri is turned into a file path and decoded. Any exception from the lookup or
                // the decode is only printed, with no toast.
                Uri uri = data.getData();
                try {
                    com.uuzuche.lib_zxing.activity.CodeUtils.analyzeBitmap(ImageSaver.getPathFromUri(activity, uri), new com.uuzuche.lib_zxing.activity.CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
                            setAddressText(result);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Toast.makeText(activity, getString(R.string.analyse_qrcode_fail), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CODE_SETTING) {
            // Returning from the settings screen only shows a toast, whatever the result.
            Toast.makeText(activity, getString(R.string.back_from_setting_page), Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_CODE_HENGJIU) {
            // 从转账至恒久网界面返回
            LogUtils.debug(TAG, "转账至恒久网数据返回");
            // The HengJiu screen's returned coinBalance is only logged as JSON; no state on this
            // screen changes.
            if (data == null || data.getExtras() == null || data.getExtras().getSerializable("coinBalance") == null) {
                return;
            }
            Object obj = data.getExtras().getSerializable("coinBalance");
            Gson gson = new Gson();
            LogUtils.debug(TAG, "返回的数据为——>" + gson.toJson(obj));
        } else if (requestCode == REQUEST_CODE_ADDRESS) {
            // 从地址列表返回
            if (getActivity() == null || !isAdded() || addressInput == null) {
                return;
            }
            // Only RESULT_OK results are applied; a cancelled pick changes nothing.
            if (getActivity() != null && getActivity().RESULT_OK == resultCode) {
                Bundle bundle = data.getBundleExtra("address_info_combine");
                if (bundle != null) {
                    AddressInfo addressInfo = (AddressInfo) bundle.getSerializable("address_info");
                    String comment = bundle.getString("NOTE");
                    if (addressInfo != null) {
                        if (addressInfo.coinName != null) {
                            // The coin is selected first, while the field still holds the earlier
                            // address, so any hint or check that selectCoin starts uses that
                            // earlier text.
                            int position = CoinDataHelper.getPositionByCoinName(addressInfo.coinName, coinList);
                            selectCoin(position);
                        }
                        if (addressInfo.address != null) {
                            addressInput.setContent(addressInfo.address);
                        }
                    }
                    if (StringUtils.isNotBlank(comment)) {
                        LogUtils.debug(TAG, "返回的comment——>" + comment);
                        // The address listener blanks the subtitle on each text change, so the
                        // note is applied after the address has been set.
                        addressInput.setSubTitle(comment);
                    }
                }
            }
        }
    }

    /**
     * 获取界面上显示的当前选中币种余额
     *
     * @return String类型当前币种余额或0
     */
    private String updateBalance(int position) {
        // A position past the end returns "0" and leaves the balance field and the views
        // unchanged.
        if (coinList == null || coinList.size() <= position) {
            return "0";
        }
        SimpleCoinInfo coin = coinList.get(position);
        balance = coin.amount;
        LogUtils.debug(TAG, "getCurrentBalance——>" + balance);

        balanceView.setText(balance);
        // Prefixed with two spaces as a gap after the balance.
        coinTypeView.setText("  " + coin.coin);
        return balance;
    }

    /**
     * 获取当前币种名字，没有则返回空字符串
     */

    private String getSelectedCoinName() {
        // Callers treat "" as "no coin selected".
        if (selectedCoin == null || selectedCoin.coin == null) {
            return "";
        }
        return selectedCoin.coin;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coinGsi:
                // The dialog shows coinList and returns the chosen position, which selectCoin
                // applies.
                CoinListBottomSheetDialog coinDialog = new CoinListBottomSheetDialog(getActivity(), coinList, true,
                        new ValidationCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer i) {
                                super.onSuccess(i);
                                LogUtils.debug(TAG, "选定的position——>" + i);
                                selectCoin(i);
                            }
                        }
                );
                coinDialog.show();
                break;
            case R.id.putAllTv:
                // With no known balance, put-all does nothing.
                if (!StringUtils.isNotBlank(balance)) {
                    return;
                }
                // Fills in the whole balance without subtracting any fee.
                amountInput.setContent(balance);
                if (selectedCoin == null) {
                    return;
                }
                // Flags the amount listener to skip one change, because refreshFeeHint below draws
                // the hint itself.
                skipNextTextChange = false;
                if (StringUtils.isNotBlank(addressInput.getContent())) {
                    payHintView.setVisibility(View.VISIBLE);
                } else {
                    payHintView.setVisibility(View.GONE);
                }
                // Example: balance 100 with a fixed fee 1 gives amount 100 and fee 1. Since the
                // balance is more than the fee and the fee is non-zero, the hint reads "fee is 1
                // ... suggest transfer 99 ...".
                refreshFeeHint();
                break;
            case R.id.btn_next_step:
                // 点击下一步按钮触发转账流程

                // 1、校验是否已选择币种
                if (getSelectedCoinName().equals("")) {
                    // 未选择币种，直接return
                    ToastUtils.showToast(activity, getString(R.string.please_select_coin));
                    // Checks run in order: coin, address, amount, minimum; the first failure shows
                    // a toast and stops.
                    return;
                }

                // 2、校验转账账号
                if (TextUtils.isEmpty(addressInput.getContent())) {
                    // An empty address stops before the format check.
                    ToastUtils.showToast(activity, getString(R.string.input_receipt_money_person_address));
                    return;
                }

                // Format is checked on the trimmed address, the same test the address listener
                // uses.
                if (!StringUtils.isValidAccount(addressInput.getContent().toString().trim())) {
                    ToastUtils.showToast(getActivity(), getString(R.string.check_input_cuz_transfer_address_err));
                    walletAddressHint.setVisibility(View.VISIBLE);
                    return;
                } else {
                    walletAddressHint.setVisibility(View.GONE);
                }

                // 3、校验转账金额
                String transferAmount = amountInput.getContent();
                if (TextUtils.isEmpty(transferAmount)) {
                    ToastUtils.showToast(activity, getString(R.string.input_transfer_amount));
                    return;
                }

                // An unparsable amount such as "1.2.3" becomes 0 and is rejected by the zero
                // check.
                double amount = 0.0D;
                try {
                    amount = Double.parseDouble(transferAmount);
                } catch (Exception e) {
                    amount = 0.0D;
                    e.printStackTrace();
                }

                // A lone "." fails to parse, so it gets the zero-amount toast before the
                // leading-dot check is reached.
                if (amount == 0) {
                    ToastUtils.showToast(activity, getString(R.string.transfer_amount_not_zero));
                    return;
                }
                // A leading dot such as ".5" is rejected even though it parses to 0.5.
                if (transferAmount.startsWith(".")) {
                    ToastUtils.showToast(activity, getString(R.string.input_validate_amount));
                    return;
                }

                // 最小转账数量不为空，并且当前填写的数值小于最小转账数量，提示最小转账数量，并return
                if (selectedCoin != null && StringUtils.isNotBlank(selectedCoin.limitOutMinAmount) && (!activity.transferDao.isCoinAddrInWallet)) {
                    // Applies only while the last known in-wallet flag is false; that flag may be
                    // stale, so prepareTransfer checks the minimum again with a fresh answer.
                    if (amount < Double.parseDouble(selectedCoin.limitOutMinAmount)) {
                        ToastUtils.showToast(activity, getString(R.string.least_transfer_num) + selectedCoin.limitOutMinAmount);
                        return;
                    }
                }

                // Hands the untrimmed amount text on; the server-side checks follow
                // asynchronously.
                submitTransfer(transferAmount);
                break;

            case R.id.tv_transfer_to_hengjiu:
                //转账至恒久网
                openHengjiuTransfer();
                // Opens the HengJiu transfer screen for the current list and position.
                break;
            default:
                break;

        }

    }

    /**
     * The list travels inside a nested Bundle under "coinBalance_list", together with the selected
     * position.
     */
    private void openHengjiuTransfer() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("coinBalance_list", coinList);

        Intent intent = new Intent(getActivity(), HengJiuTransferActivity.class)
                .putExtra("coinBalance_list", bundle)
                .putExtra("select_position", selectedPosition);
        startActivityForResult(intent, REQUEST_CODE_HENGJIU);
    }

    /**
     * 判断当前输入金额是否小于等于当前余额，再校验转入地址是否为钱包内地址
     *
     * @param transferAmount 输入的当前转账金额
     */
    private void checkBalanceAndSubmit(final String transferAmount) {
        // Compares the amount with the stored balance without the fee; the fee-inclusive test is
        // in prepareTransfer. Example: balance 100, amount 100, fee 1 passes here and is rejected
        // there with a cost of 101.
        final double amount = Double.parseDouble(transferAmount);
        if (amount > Double.parseDouble(balance)) {
            //交易金额大于当前余额，请求失败，关闭等待弹窗
            hideLoadingDialog();
            // The loading dialog is closed before the toast, because this exit ends the chain
            // started in submitTransfer.
            ToastUtils.showToast(activity, getString(R.string.balance_not_enough));
            return;
        }

        // 校验转入地址是否为钱包内地址
        WalletProto proto = new WalletProto();
        // The untrimmed field content is sent, as in checkAddressInWallet.
        String toAccount = addressInput.getContent();
        // The user token comes from the in-memory AppCache, which must already hold user info.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        WalletProto.IsCoinAddrInWalletRequest request =
                new WalletProto.IsCoinAddrInWalletRequest(
                        toAccount,
                        token,
                        selectedCoin.coin);
        // A second in-wallet query whose answer is the one used for the transfer, not the answer
        // cached by the listeners.
        proto.isCoinAddrInWallet(request, new ProtoBase.ResultCallback<IsCoinAddrInWalletDao>() {

            @Override
            public void onSuccess(final IsCoinAddrInWalletDao dao) {
                // 请求成功，关闭等待弹窗
                hideLoadingDialog();
                // Also marks the address as checked, so later amount edits do not send another
                // first check.
                addressChecked = true;
                // Passes the result's nickName to setFromAddress and its phone to setToAddress on
                // the host.
                if (dao != null && dao.result != null && getActivity() != null && getActivity() instanceof TransferAccountActivity) {
                    ((TransferAccountActivity) getActivity()).setFromAddress(dao.result.nickName);
                    ((TransferAccountActivity) getActivity()).setToAddress(dao.result.phone);
                }
                // Continues to the fee and balance checks with the fresh answer.
                prepareTransfer(dao, transferAmount, amount);
            }

            @Override
            public void onFailure(String message, IsCoinAddrInWalletDao dao) {
                // Failure ends the chain: the dialog closes, the message is toasted and server
                // error details are handled when present.
                hideLoadingDialog();
                ToastUtils.showToast(activity, message);
                if (dao != null && dao.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(),dao.code,dao.result.url,dao.result.desctxt);
                }
            }

        });

    }

    /**
     * Fills transferDao from the fresh answer, checks the minimum and the fee-inclusive balance,
     * and then moves the host to its next state.
     */
    private void prepareTransfer(IsCoinAddrInWalletDao dao, String amount, double amountDouble) {
        // Overwrites the shared flag so that calculateFee and the fee selection below use this
        // answer.
        if (dao.result.isCoinAddrInWallet) {
            // 站内转账
            activity.transferDao.isCoinAddrInWallet = true;
           // 站内转账，不显示最小转账数量
            leastTransferOutLayout.setVisibility(View.GONE);
        } else {
            // 站外转账
            activity.transferDao.isCoinAddrInWallet = false;
            // 站外转账，显示最小转账数量
            leastTransferOutLayout.setVisibility(View.VISIBLE);
        }
        // A blank coinAddr leaves the previous toToken in transferDao.
        if (StringUtils.isNotBlank(dao.result.coinAddr)) {
            //把需要传递的地址传递过去
            LogUtils.debug(TAG, "要传递的转账地址是——>" + dao.result.coinAddr);
            activity.transferDao.toToken = dao.result.coinAddr;
        }
        // Amount and coin name are stored before the checks below, so a rejected attempt still
        // leaves them in transferDao.
        activity.transferDao.amount = amount;
        activity.transferDao.coinName = getSelectedCoinName();
        // 设置手续费给确认页使用
        if (selectedCoin != null) {
            // A coin that sets none of its four fee fields has no fee.
            activity.transferDao.charge = "0";
            // A fixed fee takes precedence over a percent fee. Example: a percent fee "0.01" with
            // amount "200" gives a charge of 2, formatted by formatDecimal.
            if (activity.transferDao.isCoinAddrInWallet) {
                if (StringUtils.isNotBlank(selectedCoin.transferInWalletFee)) {
                    activity.transferDao.charge = selectedCoin.transferInWalletFee;
                } else if (StringUtils.isNotBlank(selectedCoin.transferInWalletPercentFee)) {
                    double fee = Double.parseDouble(selectedCoin.transferInWalletPercentFee) * Double.parseDouble(amount);
                    activity.transferDao.charge = StringUtils.formatDecimal(fee);
                }
            } else {
                if (StringUtils.isNotBlank(selectedCoin.transferOutWalletFee)) {
                    activity.transferDao.charge = selectedCoin.transferOutWalletFee;
                } else if (StringUtils.isNotBlank(selectedCoin.transferOutWalletPercentFee)) {
                    double fee = Double.parseDouble(selectedCoin.transferOutWalletPercentFee) * Double.parseDouble(amount);
                    activity.transferDao.charge = StringUtils.formatDecimal(fee);
                }
            }
            LogUtils.debug(TAG, "输入的数量是——>" + amountDouble + "  最小站外转账数量是——>" + leastTransferOutAmount);
            // 如果是站外转账，则需要判断当前的转账金额是否大于最小转账数量，不能小于最小转账数量
            if (amountDouble < leastTransferOutAmount && (!activity.transferDao.isCoinAddrInWallet)) {
                // An out-of-wallet amount below the minimum stops here, after transferDao has
                // already been written.
                ToastUtils.showToast(activity, getString(R.string.transfer_outside_request_not_litter_than) + leastTransferOutAmount);
                return;
            }

            //需要进行余额判断，如果余额不够，也要提示，不让交易
            double cost = amountDouble;
            // Example: amount "100" with charge "1" gives a cost of 101; a coin balance of "100"
            // then fails the check below.
            if (TextUtils.isEmpty(activity.transferDao.charge)) {
                cost = Double.parseDouble(amount);
            } else {
                cost = Double.parseDouble(activity.transferDao.charge) + Double.parseDouble(amount);
            }

            // Compared with the selected coin's own amount, not with the balance field.
            if (cost > Double.parseDouble(selectedCoin.amount)) {
                ToastUtils.showToast(activity, getString(R.string.fee_not_enough_and_cannot_transfer));
                return;
            }

            // These three steps run only when every check has passed; setStatusTheme comes last
            // and carries the flow forward.
            updateRateToRmb();
            activity.memo = tagInput.getContent();
            activity.setStatusTheme(mode);
        }
    }

    /**
     * Copies the selected coin's rate into the static rateToRmb; an unparsable rate keeps the
     * previous value.
     */
    private void updateRateToRmb() {
        if (selectedCoin != null) {
            try {
                rateToRmb = Double.parseDouble(selectedCoin.rateToRmb);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 向服务器校验要转入的地址是钱包内的还是钱包外的，更新leastTransferOutLayout底部布局
     */
    private void checkAddressInWallet() {
        // Asks the server whether the typed address belongs to this wallet for the selected coin,
        // and then updates the flag, the minimum row and the hint.
        LogUtils.debug(TAG, "fetchTransferTypeInOrOut");
        // No coin is selected until the coin list has loaded; the amount listener checks then.
        if (selectedCoin == null) {
            // Without a coin there is nothing to ask about.
            return;
        }
        // Captured before the request, so the callbacks record the address that was actually
        // checked, even if the field has changed since.
        final String address = addressInput.getContent();
        WalletProto proto = new WalletProto();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        WalletProto.IsCoinAddrInWalletRequest request =
                new WalletProto.IsCoinAddrInWalletRequest(
                        address,
                        token,
                        selectedCoin.coin);
        proto.isCoinAddrInWallet(request, new ProtoBase.ResultCallback<IsCoinAddrInWalletDao>() {


            @Override
            public void onSuccess(IsCoinAddrInWalletDao dao) {
                // Sets both to the checked address; if the user typed more meanwhile,
                // curCoinAddress holds this older value until the next text change.
                lastCoinAddress = curCoinAddress = address;
                addressChecked = true;
                // The flag is written only when the host and its transferDao exist, but the layout
                // visibility changes in both branches.
                if (dao.result.isCoinAddrInWallet) {
                    if (activity != null && activity.transferDao != null) {
                        activity.transferDao.isCoinAddrInWallet = true;
                    }
                    //  站内转账，不显示最小转账数量
                    leastTransferOutLayout.setVisibility(View.GONE);
                } else {
                    //设置标示
                    if (activity != null && activity.transferDao != null) {
                        activity.transferDao.isCoinAddrInWallet = false;
                    }
                    //  站外转账，显示最小转账数量
                    leastTransferOutLayout.setVisibility(View.VISIBLE);
                }

                // Redraws the hint now that the fee basis may have changed.
                refreshHintView();
            }

            @Override
            public void onFailure(String message, IsCoinAddrInWalletDao dao) {
                // A failed check changes no flag and shows no toast, but it marks the address as
                // handled so the scroll listener does not retry it.
                lastCoinAddress = curCoinAddress = address;
            }

        });
    }

    /**
     * Redraws the pay hint, switching to refreshFeeHint when amount plus fee reaches the balance.
     */
    private void refreshHintView() {
        LogUtils.debug(TAG, "initHintView");
        // Skips the redraw when the callback arrives after the fragment has detached.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Both fields must be non-blank; otherwise the hint is left as it is.
        if (StringUtils.isNotBlank(addressInput.getContent().trim().toString()) && StringUtils.isNotBlank(amountInput.getContent().trim().toString())) {
            payHintView.setVisibility(View.VISIBLE);
            BigDecimal totalAmount = BigDecimal.valueOf(StringUtils.parseDoubleOrZero(amountInput.getContent().trim()));
            // calculateFee also rewrites transferDao.charge as a side effect each time it is
            // called here.
            BigDecimal fee = new BigDecimal(calculateFee());
            // Example: balance 100, amount 50, fee 1 gives 51, which is below 100, so the
            // actual-pay text is shown. With amount 99.5, 100.5 reaches 100, so the
            // fee-and-suggestion text is shown.
            if (totalAmount.add(fee).compareTo(new BigDecimal(selectedCoin.amount)) >= 0) {
                refreshFeeHint();
            } else {
                String html = "<font color=\"#333333\">" + getString(R.string.actual_pay) + "</font>" +
                        "<font color=\"#333333\">" + getActualPayText() + " " + selectedCoin.coin + "(" + getString(R.string.contain_fee) + StringUtils.formatDecimal(calculateFee()) + "</font><font color=\"#333333\"> " + selectedCoin.coin + ")</font>";
                payHintView.setText(Html.fromHtml(html));
            }
        }
    }

    /**
     * 更新手续费提示
     */
    private void refreshFeeHint() {
        // Without a named coin the hint is hidden.
        if (selectedCoin == null || StringUtils.isBlank(selectedCoin.coin)) {
            payHintView.setVisibility(View.GONE);
            return;
        }
        String feeHint = "";
        double balance = 0.0;
        double amount = 0.0;
        // Either value fails to parse it stays 0, which skips the insufficient-funds branch.
        try {
            balance = Double.parseDouble(selectedCoin.amount);
            amount = Double.parseDouble(amountInput.getContent().trim().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示手续费
        if (balance > 0 && amount > 0 && balance <= calculateFee()) {
            // Chosen when the fee alone is at least the balance, for example balance 0.5 with fee
            // 1, so the hint warns of insufficient funds.
            feeHint = "<font color=\"#333333\">" + getString(R.string.fee_is) + "</font>"
                    + "<font color=\"#333333\">" + StringUtils.formatDecimal(calculateFee()) + "</font>"
                    + " " + selectedCoin.coin + ", "
                    + "<font color=\"#333333\">" + getString(R.string.not_sufficient_funds) + "</font>";
        } else {
            //不显示手续费
            if (calculateFee() == 0) {
                // With no fee, the actual pay equals the amount.
                feeHint = "<font color=\"#333333\">" + getString(R.string.actual_pay) + "</font>" +
                        "<font color=\"#333333\">" + getActualPayText() + " " + selectedCoin.coin + "(" + getString(R.string.contain_fee) + StringUtils.formatDecimal(calculateFee()) + "</font><font color=\"#333333\"> " + selectedCoin.coin + ")</font>";
            } else {
                // With a non-zero fee, the hint shows the fee and the largest amount the balance
                // can cover, from calculateSuggestedAmount.
                feeHint = "<font color=\"#333333\">" + getString(R.string.fee_is) + "</font>"
                        + "<font color=\"#333333\">" + StringUtils.formatDecimal(calculateFee())
                        + " " + selectedCoin.coin + "</font><font color=\"#333333\">" + getString(R.string.suggest_transfer) + "</font><font color=\"#333333\">" + StringUtils.formatDecimal(calculateSuggestedAmount()) + "</font><font color=\"#333333\"> " + selectedCoin.coin + "</font>";
            }
        }
        // The hint is shown in every branch after a coin check passes.
        payHintView.setVisibility(View.VISIBLE);
        payHintView.setText(Html.fromHtml(feeHint));

    }

    /**
     * Returns the amount plus the fee as formatted text. Example: "12" with a fixed fee "0.5"
     * gives formatDecimal(12.5). An unparsable amount makes both parts 0.
     */
    private String getActualPayText() {
        if (StringUtils.isBlank(amountInput.getContent().trim().toString())) {
            return "0";
        } else {
            double amount = 0.0;
            try {
                amount = Double.parseDouble(amountInput.getContent().trim().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return StringUtils.formatDecimal(amount + calculateFee());
        }
    }

    /**
     * 手续费计算逻辑
     *
     * @return 手续费
     */
    private double calculateFee() {
        // Computes the fee for the current amount from the in-wallet flag and stores it in
        // transferDao.charge for the confirm step.
        String amount = amountInput.getContent().trim();
        // A blank amount returns 0 and leaves transferDao.charge unchanged.
        if (StringUtils.isBlank(amount)) {
            return 0.0;
        }
        // A zero or unparsable amount (such as a lone ".") returns 0 without touching
        // transferDao.charge.
        if (StringUtils.parseDoubleOrZero(amount) == 0) {
            return 0.0;
        }
        LogUtils.info("站内1=" + selectedCoin.transferInWalletFee
                + "\t站内%=" + selectedCoin.transferInWalletPercentFee
                + "\t站外1=" + selectedCoin.transferOutWalletFee
                + "\t站外%=" + selectedCoin.transferOutWalletPercentFee);
        // 设置手续费给确认页使用
        if (selectedCoin != null) {
            // A coin that sets none of its four fee fields has no fee.
            activity.transferDao.charge = "0";
            // A fixed fee is used as it stands; otherwise the rate is multiplied by the amount.
            // Example: rate "0.002" with amount "500" gives 1.0, formatted.
            if (activity.transferDao.isCoinAddrInWallet) {
                if (StringUtils.isNotBlank(selectedCoin.transferInWalletFee)) {
                    activity.transferDao.charge = selectedCoin.transferInWalletFee;
                } else if (StringUtils.isNotBlank(selectedCoin.transferInWalletPercentFee)) {
                    double fee = Double.parseDouble(selectedCoin.transferInWalletPercentFee) * Double.parseDouble(amount);
                    activity.transferDao.charge = StringUtils.formatDecimal(fee);
                }
            } else {
                if (StringUtils.isNotBlank(selectedCoin.transferOutWalletFee)) {
                    activity.transferDao.charge = selectedCoin.transferOutWalletFee;
                } else if (StringUtils.isNotBlank(selectedCoin.transferOutWalletPercentFee)) {
                    double fee = Double.parseDouble(selectedCoin.transferOutWalletPercentFee) * Double.parseDouble(amount);
                    activity.transferDao.charge = StringUtils.formatDecimal(fee);
                }
            }
        } else {
            return 0.0;
        }
        // The stored charge is parsed back, so a fixed fee field has to be numeric text.
        return Double.parseDouble(activity.transferDao.charge);
    }

    /**
     * 计算当前余额可以转出金额的峰值（扣除手续费后）
     * <p>
     * 转账金额=币种余额/（1+转账手续%)
     * 或者
     * 转账金额=币种余额-转账手续XX币
     *
     * @return 建议转账金额
     */
    private double calculateSuggestedAmount() {
        // Largest amount whose fee still fits within the balance; the typed amount only gates the
        // result and is not used in it.
        String amount = amountInput.getContent().trim();
        if (StringUtils.isBlank(amount)) {
            return 0.0;
        }
        // A zero amount suggests nothing.
        if (Double.parseDouble(amount) == 0) {
            return 0.0;
        }
        if (selectedCoin != null) {
            if (StringUtils.isBlank(selectedCoin.amount)) {
                return 0.0;
            }
            // Fixed fee: balance minus fee, for example 100 − 1 = 99. Percent fee: balance ÷ (1 +
            // rate), for example 100 ÷ 1.01 ≈ 99.0099, so that amount plus amount × rate equals
            // the balance.
            if (activity.transferDao.isCoinAddrInWallet) {
                if (StringUtils.isNotBlank(selectedCoin.transferInWalletFee)) {
                    return Double.parseDouble(selectedCoin.amount) - Double.parseDouble(selectedCoin.transferInWalletFee);
                } else if (StringUtils.isNotBlank(selectedCoin.transferInWalletPercentFee)) {
                    return Double.parseDouble(selectedCoin.amount) / (Double.parseDouble(selectedCoin.transferInWalletPercentFee) + 1.0);
                }
            } else {
                if (StringUtils.isNotBlank(selectedCoin.transferOutWalletFee)) {
                    return Double.parseDouble(selectedCoin.amount) - Double.parseDouble(selectedCoin.transferOutWalletFee);
                } else if (StringUtils.isNotBlank(selectedCoin.transferOutWalletPercentFee)) {
                    return Double.parseDouble(selectedCoin.amount) / (Double.parseDouble(selectedCoin.transferOutWalletPercentFee) + 1.0);
                }
            }
        } else {
            return 0.0;
        }
        // With neither fee field set for the current flag, the suggestion is 0.
        return 0.0;
    }

    /**
     * 提交转账信息
     *
     * @param amount 转账金额
     */
    private void submitTransfer(final String amount) {
        // 校验币种信息是否为空
        if (selectedCoin == null || !StringUtils.isNotBlank(selectedCoin.coinId)) {
            // A coin without a coinId, such as the blank one made in restoreCoinFromActivity,
            // stops silently, with no toast and no dialog.
            return;
        }
        // The amount is checked again because the request below reads the field itself.
        if (!StringUtils.isNotBlank(amountInput.getContent().trim().toString())) {
            return;
        }

        // After showLoadingDialog(), every callback path reaches hideLoadingDialog(): the failure callback here, or each exit of
        // checkBalanceAndSubmit.
        showLoadingDialog();
        // The request carries the trimmed field amount and the coinId, while checkBalanceAndSubmit
        // receives the string passed in from onClick.
        WalletProto proto = new WalletProto();
        WalletProto.CheckAuditRealAuthRequest request =
                new WalletProto.CheckAuditRealAuthRequest(amountInput.getContent().trim().toString(),
                        selectedCoin.coinId);
        proto.checkAuditRealAuth(request, new ProtoBase.ResultCallback<BaseDao>() {

            @Override
            public void onSuccess(BaseDao data) {
                // The loading dialog stays open here; checkBalanceAndSubmit closes it on each of
                // its exits.
                checkBalanceAndSubmit(amount);
            }

            @Override
            public void onFailure(String message, BaseDao data) {
                hideLoadingDialog();
                // A failure with code -40022 opens a confirm dialog, using the server message or,
                // when that is blank, the need_authen text.
                if (data != null && data.code == -40022) {
                    // message不为空则展示message，为空则展示自定义信息文案
                    String confirmMsg;

                    if (!StringUtils.isNotBlank(message)) {
                        // 当从服务器拿到的错误提示文案为空，则显示自定义的错误提示文案
                        confirmMsg = getString(R.string.need_authen);
                    } else {
                        confirmMsg = message;
                    }
                    DialogUtil.showConfirmDialog(getActivity(), "", confirmMsg,
                            getString(R.string.go_to_authen), getString(R.string.cancel),
                            new ValidationCallback() {
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    // The authentication screen is started from the dialog's
                                    // onCancel callback; which button raises it depends on
                                    // DialogUtil.
                                    startActivity(new Intent(getActivity(), AuthenRegionActivity.class));
                                }
                            });
                } else {
                    // Any other failure toasts a non-blank message and passes url and desctxt to
                    // handleErrorCode when a result is present.
                    if (StringUtils.isNotBlank(message)) {
                        ToastUtils.showToast(activity, message);
                    }
                    if (data != null && data.result != null) {
                        DisplayUtil.handleErrorCode(getActivity(),data.code,data.result.url,data.result.desctxt);
                    }
                }
            }
        });
    }

}
