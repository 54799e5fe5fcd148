/*
 * Shows the receiving screen for one wallet coin: the coin's address split over two text rows, a
 * QR code of that address and the coin icon. onCreate builds the views, then setupData selects a
 * coin from the locally cached wallet list, requests fresh addresses from the server and reselects
 * the same coin in the refreshed list. Every selection goes through selectCoinAt, which sets
 * selectedCoin and the picker row before showQrCode loads the icon asynchronously. Icon callbacks
 * are dropped once selectedCoin has moved on. currentAddress, set by showCoinInfo, feeds the copy
 * actions, and a long press on the QR saves the QR frame, asking for storage permission first if
 * needed.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.coin.CoinListBottomSheetDialog;
import com.belveria.wallet.activity.transfer.TransferFromBitgoActivity;
import com.belveria.wallet.dao.WalletListDao;
import com.belveria.wallet.dao.child.WalletListInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.BitmapUtil;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission callback for the save request made in startPush, and the click
 * listener for the transfer button only; the other views get their own anonymous listeners.
 */
public class ReceiptMoneyActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    private static final String TAG16 = "ReceiptMoneyActivity";
    private TextView titleTv;
    private ImageView qrImage;
    private TextView copyTv;
    private AppCompatTextView coinTokenTv;
    private AppCompatTextView tokenSecondTv;
    private TextView hintTv;
    private FrameLayout qrFrame;
    private ImageView logoImage;
    private LayoutInflater inflater;
    /**
     * Regenerated on every showCoinInfo call from the address being shown.
     */
    public Bitmap qrBitmap;//二维码图片
    private GeneralSettingItem coinSetting;
    private Button transferButton;
    /**
     * Set only by showCoinInfo, so copying always uses the address of the QR currently drawn;
     * while it is still empty, copyAddress does nothing.
     */
    private String currentAddress = "";//当前显示的地址信息，用于复制
    /**
     * The list that selectCoinAt indexes into, so any position chosen by name or by the picker
     * must refer to this list's order.
     */
    private List<WalletListInfo> coinList = new ArrayList<>();
    private TextView subtitleTv;
    private ImageView warningIv;
    /**
     * Compared by reference in the icon-loading callbacks to tell whether their coin is still the
     * selected one.
     */
    private WalletListInfo selectedCoin;
    private boolean isAddressPage = false;//判断是否显示我的钱包地址页面
    private String webUrl;//服务端返回的网页地址

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_money);
        setupViews();
        // setupData must run after setupViews because selecting a coin writes straight into the
        // title, hint and address views.
        setupData();
        bindListeners();
    }

    /**
     * 初始化页面组件
     */
    private void setupViews() {
        inflater = LayoutInflater.from(getApplicationContext());
        titleTv = (TextView) findViewById(R.id.tv_title);
        hintTv = (TextView) findViewById(R.id.textHintTv);
        warningIv = (ImageView) findViewById(R.id.warningIv);
        coinSetting = (GeneralSettingItem) findViewById(R.id.coinGsi);
        titleTv.setText(R.string.receipt_money);
        copyTv = (TextView) findViewById(R.id.tv_copy);
        transferButton = (Button) findViewById(R.id.btn_transfer_info);
        coinTokenTv = (AppCompatTextView) findViewById(R.id.tv_coin_token);
        tokenSecondTv = (AppCompatTextView) findViewById(R.id.tokenTwoTv);
        qrImage = (ImageView) findViewById(R.id.iv_zxing);
        qrFrame = (FrameLayout) findViewById(R.id.qrFl);
        logoImage = (ImageView) findViewById(R.id.logoIv);
        showBackButton(true);
    }

    private void setupData() {
        //读取本地缓存的钱包列表
        coinList = LitePalHelper.getCurrentUserWalletList();
        initCoinFromIntent();
    }

    /**
     * 初始化传入的默认币种
     */
    private void initCoinFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            //判断是否当前是地址页
            isAddressPage = getIntent().getExtras().getBoolean("money_address_page_tag", false);
            if (isAddressPage) {
                titleTv.setText(getString(R.string.my_wallet_address));
                hintTv.setVisibility(View.GONE);
                warningIv.setVisibility(View.GONE);
            }
        }

        //传入的币种信息，用于设置默认币种
        String defaultCoinName = "";
        if (getIntent() != null) {
            defaultCoinName = getIntent().getStringExtra("coin_name");
            LogUtils.errorWithLabel("ReceiptMoneyActivity", "默认选中的币种是——>" + defaultCoinName);
            //未必所有界面传递参数都是coin_name形式，因此判断如果为空再尝试获取coinName形式
            if (StringUtils.isBlank(defaultCoinName)) {
                // Callers pass the coin under either key; when the snake-case extra is blank or
                // absent, the camel-case one is tried.
                defaultCoinName = getIntent().getStringExtra("coinName");
                LogUtils.errorWithLabel("ReceiptMoneyActivity", "默认选中的币种是,驼峰形式获取——>" + defaultCoinName);
            }
        }
        //判断默认币种,如果没有设置默认币种，则选中第一个
        selectCoinByName(coinList, defaultCoinName);
        //从网络加载最新的币种列表
        loadWalletList(defaultCoinName);
    }

    /**
     * 加载钱包地址列表
     */
    private void loadWalletList(final String coinName) {
        // The loading dialog is hidden in both the success and the failure callback.
        showLoadingDialog();
        WalletProto walletProto = new WalletProto();
        LogUtils.errorWithLabel("ReceiptMoneyActivity", "默认币种名称为——>" + coinName);
        WalletProto.WalletAddrsRequest request = new WalletProto.WalletAddrsRequest();
        walletProto.queryWalletAddrs(request, new ProtoBase.ResultCallback<WalletListDao>() {
            @Override
            public void onSuccess(WalletListDao walletListDao) {
                hideLoadingDialog();
                // Only a non-empty list replaces the current one; an empty or missing result keeps
                // the cached list and the current selection.
                if (walletListDao != null && walletListDao.result != null && walletListDao.result.list != null && walletListDao.result.list.size() > 0) {
                    webUrl = walletListDao.result.hengjiuWebUrl;
                    //更新币种列表并选中当前币种
                    updateCoinList(walletListDao.result.list, coinName);
                }
            }

            @Override
            public void onFailure(String code, WalletListDao walletListDao) {
                hideLoadingDialog();
                if (StringUtils.isNotBlank(code)) {
                    ToastUtils.showToast(getActivity(), code);
                }

                if (walletListDao != null && walletListDao.result != null) {
                    // Lets the shared error handler react to the server's error code, using the
                    // result's url and description.
                    DisplayUtil.handleErrorCode(getActivity(), walletListDao.code, walletListDao.result.url, walletListDao.result.desctxt);
                }

            }
        });
    }

    /**
     * 更新币种列表页面内容
     * @param walletInfoList 待更新的币种列表
     * @param coinName 更新之后显示的币种，当前币种名称
     */
    private void updateCoinList(List<WalletListInfo> walletInfoList, String coinName) {
        if (walletInfoList != null && walletInfoList.size() > 0) {
            if (coinList != null) {
                // Refilling the same list object, rather than assigning a new one, keeps coinList
                // in the server's order so positions from selectCoinByName and the picker line up.
                coinList.clear();
                coinList.addAll(walletInfoList);
            }

            // Persisted so the next visit can show this list before its own request completes.
            LitePalHelper.saveWalletList(walletInfoList);
            //设置当前选中的内容
            selectCoinByName(walletInfoList, coinName);
        }
    }



    /**
     * 选定指定名称的币种信息显示
     */
    private void selectCoinByName(List<WalletListInfo> coinListInfos, String coinName) {
        LogUtils.errorWithLabel("ReceiptMoneyActivity", "setSelectionViewByCoinName");
        if (coinListInfos == null || coinListInfos.size() <= 0) {
            return;
        }

        //如果没有币种名称，就默认设置第一个选中
        if (StringUtils.isBlank(coinName)) {
            LogUtils.errorWithLabel("ReceiptMoneyActivity", "需要选定的币种是默认币种第一个——>" + coinName + "   在list中的位置是——>" + 0);
            selectCoinAt(0);
            return;
        }
        //获取列表中的索引位置
        for (int i = 0; i < coinListInfos.size(); i++) {
            if (coinListInfos.get(i) != null && StringUtils.isNotBlank(coinListInfos.get(i).coinName) && coinListInfos.get(i).coinName.equals(coinName)) {
                LogUtils.errorWithLabel("ReceiptMoneyActivity", "需要选定的币种是——>" + coinName + "   在list中的位置是——>" + i);
                selectCoinAt(i);
                break;
            }
        }
    }

    /**
     * 设置转入按钮的显示隐藏
     *
     * @param isSAC 是否是sac
     */
    private void setTransferButtonVisible(boolean isSAC) {

        // Only the address page changes the button here; otherwise it keeps whatever visibility it
        // already has.
        if (isAddressPage) {
            //地址页隐藏转入按钮
            transferButton.setVisibility(View.GONE);
        }
    }


    /**
     * 生成二维码图像数据,以及加载币种图标
     */
    private void showQrCode(final WalletListInfo selectedWalletInfo) {
        //判断币种地址以及图标是否都有数值
        LogUtils.errorWithLabel("ReceiptMoneyActivity", "setZxingBitmap——>" + new Gson().toJson(selectedWalletInfo));
        // A missing address, icon URL or coin name clears both images and returns; currentAddress
        // keeps its previous value.
        if (selectedWalletInfo == null || StringUtils.isBlank(selectedWalletInfo.addr) || StringUtils.isBlank(selectedWalletInfo.iconUrl) || StringUtils.isBlank(selectedWalletInfo.coinName)) {
            qrImage.setImageBitmap(null);
            logoImage.setImageBitmap(null);
            return;
        }
        // Draws the QR at once, with the icon loaded through Glide, so the screen does not wait
        // for BitmapUtil.
        showCoinInfo(selectedWalletInfo, null);
        BitmapUtil.loadBitmap(selectedWalletInfo.iconUrl, new ValidationCallback<Bitmap>() {

            @Override
            public void onFinish() {
                super.onFinish();
                // The loader's callbacks may arrive off the main thread, so view updates are
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the user picked another coin while this icon was loading, the late
                        // callback is discarded so it cannot overwrite the newer coin's QR and
                        // logo.
                        if (selectedWalletInfo != selectedCoin) {
                            return;
                        }
                        // Redraws without a bitmap, which makes showCoinInfo fall back to loading
                        // the icon URL through Glide.
                        showCoinInfo(selectedWalletInfo, null);
                    }
                });

            }

            @Override
            public void onSuccess(final Bitmap bitmap) {
                super.onSuccess(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedWalletInfo != selectedCoin) {
                            return;
                        }
                        showCoinInfo(selectedWalletInfo, bitmap);
                    }
                });

            }
        });

    }

    /**
     * 显示二维码、提示文字以及币种图标
     */
    private void showCoinInfo(WalletListInfo selectedWalletInfo, Bitmap iconBitmap) {
        LogUtils.errorWithLabel("ReceiptMoneyActivity", "initZxingView");
        //使用zxing生成二维码
        qrBitmap = CodeUtils.createImage(selectedWalletInfo.addr, 400, 400, null);
        hintTv.setText(getString(R.string.address_can_only_accpept) + selectedWalletInfo.coinName + getString(R.string.receipt_hint_suffix));
        //根据当前的币种名称设置当前按钮的显示隐藏
        if (selectedWalletInfo.coinName.toLowerCase().equals("sac")) {
            setTransferButtonVisible(true);
        } else {
            setTransferButtonVisible(false);
        }
        currentAddress = selectedWalletInfo.addr;
        qrImage.setImageBitmap(qrBitmap);

        if (iconBitmap == null) {
            if (StringUtils.isNotBlank(selectedWalletInfo.iconUrl)) {
                // Used when no bitmap was handed in, as on the first draw and after onFinish.
                com.bumptech.glide.Glide.with(getApplicationContext()).load(selectedWalletInfo.iconUrl).into(logoImage);
            }
        } else {
            logoImage.setImageBitmap(iconBitmap);
        }

    }

    /**
     * 将当前币种地址复制到黏贴板
     */
    private void copyAddress() {

        // Nothing has been shown yet, so neither the clipboard nor a toast is touched.
        if (currentAddress == null || currentAddress.equals("")) {
            return;
        }
        //复制地址到黏贴板
        ClipboardUtils.copyToClipboard(getApplicationContext(), currentAddress);
        ToastUtils.showToast(ReceiptMoneyActivity.this, getString(R.string.copy_success));
    }


    /**
     * 绑定组件监听事件
     */
    private void bindListeners() {

        // Both halves of the split address and the copy label copy the full currentAddress, not
        // just the text of the tapped view.
        coinTokenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });

        tokenSecondTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });

        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });

        qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A save is started only when the QR view holds a bitmap drawable.
                if(qrImage.getDrawable() instanceof BitmapDrawable){
                    startPush();
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        transferButton.setOnClickListener(this);
        coinSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets a list converted from coinList at the moment of the click, and
                // the position it returns is applied to coinList through selectCoinAt.
                CoinListBottomSheetDialog dialog = new CoinListBottomSheetDialog(getActivity(), CoinDataHelper.transferWalletListToSimpleInfoList(coinList), false, new ValidationCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer item) {
                        super.onSuccess(item);
                        LogUtils.errorWithLabel("ReceiptMoneyActivity", "选定的position——>" + item);
                        selectCoinAt(item);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * 指定已有的列表中选择需要显示的币种
     */
    private void selectCoinAt(int index) {
        //显示当前选中的币种地址信息以及币种logo
        LogUtils.errorWithLabel("ReceiptMoneyActivity", "initSelectedView");
        // An index at or past the end of the list is ignored, so a stale picker position cannot
        // throw here.
        if (coinList != null && coinList.size() > 0 && index < coinList.size()) {
            showAddress(coinList.get(index).addr);
            // selectedCoin is set before showQrCode so that the icon callbacks started there see
            // this coin as current.
            selectedCoin = coinList.get(index);
            coinSetting.setSettingIcon(coinList.get(index).iconUrl);
            coinSetting.setSettingName(coinList.get(index).coinName);
            hintTv.setText(getString(R.string.address_can_only_accpept) + coinList.get(index).coinName + getString(R.string.receipt_hint_suffix));
            //选择完毕之后显示二维码
            showQrCode(coinList.get(index));
        }

    }

    private void saveQrImage(){
        // 图片保存路径
        String saveDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        WalletListInfo walletAddressInfo = getSelectedCoin();
        // Reached when no coin has been selected yet; the user is told to try again instead of a
        // file being written.
        if (walletAddressInfo == null) {
            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
            return;
        }
        if (!TextUtils.isEmpty(walletAddressInfo.coinName)) {
            String saveFileName = "/" + walletAddressInfo.coinName + ".png";
            ImageSaver.saveViewAsImage(ReceiptMoneyActivity.this, qrFrame, saveDir, saveFileName);
        }
    }

    /**
     * 获取当前选定的币种信息
     */
    private WalletListInfo getSelectedCoin() {
        return selectedCoin;
    }

    private void showAddress(String walletAddress) {
        if (StringUtils.isNotBlank(walletAddress)) {
            setAddressText(walletAddress);
        } else {
            // Clears the address rows and hides the second row instead of leaving the previous
            // coin's address on screen.
            setAddressText("");
        }
    }

    /**
     * 权限判断,以及保存二维码图片
     */
    public void startPush() {
        //save the qr picture to local
        String[] permissions = PermissionUtils.getMissingStoragePermissions(ReceiptMoneyActivity.this);
        // An empty array means every storage permission is already held. Otherwise request code
        // 100 is used, and saving continues in onRequestPermissionsResult.
        if (permissions.length == 0) {
            //已有权限，直接保存图片
            saveQrImage();
        } else {
            // Request permission
            ActivityCompat.requestPermissions(ReceiptMoneyActivity.this, permissions, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //权限申请结束后尝试保存图片
        saveQrImage();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_transfer_info) {
            openTransferPage();
        }
    }

    /**
     * 跳转到转账页面，传递当前币种名称
     */
    private void openTransferPage() {

        //获取币种名称
        WalletListInfo coin = getSelectedCoin();
        // Falls back to "SAC" when no coin with a name is selected, and passes the name under
        // "coin_name", the first key initCoinFromIntent reads.
        String coinName = "SAC";
        if (coin != null && StringUtils.isNotBlank(coin.coinName)) {
            coinName = coin.coinName;
        }

        startActivity(new Intent(getActivity(), TransferFromBitgoActivity.class).putExtra("coin_name", coinName));
    }

    private void setAddressText(String address) {
        if (address == null || coinTokenTv == null) {
            return;
        }
        // Splits long addresses over two rows at character 30: a 42-character address shows its
        // first 30 characters on coinTokenTv and the remaining 12 on tokenSecondTv. Addresses of
        // 30 or fewer characters hide the second row.
        if (address.length() > 30) {
            coinTokenTv.setText(address.substring(0, 30));
            tokenSecondTv.setVisibility(View.VISIBLE);
            tokenSecondTv.setText(address.substring(30, address.length()));
        } else {
            coinTokenTv.setText(address);
            tokenSecondTv.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing; the start here is paired with the end in onPause under the same
        // page name.
        MobclickAgent.onPageStart("收款");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("收款");
        MobclickAgent.onPause(this);
    }
}
