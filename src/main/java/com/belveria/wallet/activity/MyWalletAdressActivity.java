/*
 * Shows the wallet addresses returned for the cached user token, with a spinner to switch coin,
 * the address as text and a QR code of it. loadCoinAddresses calls WalletProto.queryWalletAddr. On
 * success it fills coinList with the coins whose address is non-empty, and that list backs both
 * the spinner adapter and the selection handler. Picking a coin updates the text through
 * showCoinAddress, and the QR image and currentAddress through showQrForCoin. Tapping the address
 * or the copy text copies currentAddress. A long press on the QR code saves it under the DCIM
 * Camera folder, asking for any missing storage permissions first.
 */
package com.belveria.wallet.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CoinAddrDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.ClipboardUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.activity.photobrowser.ImageSaver;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的钱包
 */
public class MyWalletAdressActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,View.OnClickListener{
    /**
     * These keys serve as the spinner labels, the entries of coinList and the cases of every
     * switch in this class, so adding a coin means adding a case to each switch.
     */
    private static final String COIN_SAC = "SAC";
    private static final String COIN_BTC = "BTC";
    private static final String COIN_ETH = "ETH";

    private LayoutInflater inflater;
    private CoinSpinnerAdapter coinAdapter;

    private TextView titleView;
    private Spinner coinSpinner;
    private ImageView qrImageView;//二维码显示
    private TextView coinTokenView;//钱包地址
    private TextView copyView;//复制
    /**
     * Null until the query succeeds. The switch methods dereference it, and they are reached only
     * from onSuccess after a null check or from the spinner, whose list is filled only when coins
     * is non-null.
     */
    private CoinAddrDao.Coins coins;//钱包地址数据返回
    /**
     * Holds coin keys in the fixed order SAC, BTC, ETH, skipping empty addresses. Spinner
     * positions index straight into it.
     */
    private List coinList;//币列表
    /**
     * Set only by showQrForCoin, so copying uses the address of the last QR code drawn. It starts
     * empty, which makes copying a no-op until then.
     */
    private String currentAddress;//当前地址
    private Bitmap qrBitmap;//二维码图片


    /**
     * Filled before onCreate so the spinner adapter can read coinList as soon as it is attached.
     */
    public MyWalletAdressActivity(){
        coinList = new ArrayList();
        currentAddress = "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_adress);
        setupViews();
        loadCoinAddresses();
        bindListeners();
    }



    private void setupViews() {
        inflater = LayoutInflater.from(getApplicationContext());
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.my_wallet_address);
        coinSpinner = (Spinner) findViewById(R.id.sp_coin);
        coinTokenView = (TextView) findViewById(R.id.tv_coin_token);
        copyView = (TextView) findViewById(R.id.tv_copy);
        qrImageView = (ImageView) findViewById(R.id.iv_zxing);

        showBackButton(true);
    }

    private void loadCoinAddresses() {
        coinAdapter = new CoinSpinnerAdapter();
        coinSpinner.setAdapter(coinAdapter);//下拉框，钱包类型 sac,ether,btc

        //调用钱包地址查询接口
        WalletProto proto = new WalletProto();

        // Dereferences cacheDataRoot and userInfoDao, so both must already be populated when this
        // screen opens.
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        WalletProto.WalletAddrRequest addrRequest = new WalletProto.WalletAddrRequest(token);

        proto.queryWalletAddr(addrRequest, new ProtoBase.ResultCallback<CoinAddrDao>() {
            @Override
            public void onSuccess(CoinAddrDao result) {
                System.out.println(result.result);

                // result.result is dereferenced without a check. Only coins is tested, and a null
                // coins leaves the list empty and nothing shown.
                coins = result.result.coins; //赋值 从地址查询接口
                if (coins != null) {
                    // Example: SAC empty with BTC and ETH set gives coinList [BTC, ETH], so
                    // spinner position 0 means BTC.
                    if (!TextUtils.isEmpty(coins.SAC)) coinList.add(MyWalletAdressActivity.COIN_SAC);//如果sac不空
                    if (!TextUtils.isEmpty(coins.BTC)) coinList.add(MyWalletAdressActivity.COIN_BTC);//如果btc不空
                    if (!TextUtils.isEmpty(coins.ETH)) coinList.add(MyWalletAdressActivity.COIN_ETH);//如果eth不空

                    // The list is changed in place, so the adapter has to be told before the
                    // spinner shows the new entries.
                    coinAdapter.notifyDataSetChanged();//钱包类型下拉框

                    //显示当前
                    if (!coinList.isEmpty()) {
                        // The spinner's first visible position is the starting index into
                        // coinList, and both the text and the QR code are drawn for that key.
                        int selectedIndex = coinSpinner.getFirstVisiblePosition();
                        String key = (String) coinList.get(selectedIndex);
                        showCoinAddress(key);
                        showQrForCoin(key);
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage, CoinAddrDao result) {
                // Failures without a body are dropped silently. Otherwise the code, url and
                // description go to DisplayUtil.handleErrorCode.
                if (result != null && result.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), result.code, result.result.url, result.result.desctxt);
                }
            }
        });
    }

    //二维码生成，ZXing
    private void showQrForCoin(String key) {
        //ZXing 二维码
        String code = "";
        // A key outside the three cases leaves code empty and qrBitmap unchanged, so the previous
        // image is set again while currentAddress becomes empty.
        switch (key) {
            case COIN_SAC:
                code = coins.SAC;
                // Builds a 400 by 400 QR code of the address, with the coin's icon passed as the
                // logo bitmap.
                qrBitmap = CodeUtils.createImage(code, 400, 400,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_sac));
                break;
            case COIN_BTC:
                code = coins.BTC;
                qrBitmap = CodeUtils.createImage(code, 400, 400,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_btc));
                break;
            case COIN_ETH:
                code = coins.ETH;
                qrBitmap = CodeUtils.createImage(code, 400, 400,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.icon_eth));
                break;
        }

        currentAddress = code;
        qrImageView.setImageBitmap(qrBitmap);
    }


    private void copyAddress() {
        // Returns without copying or showing a toast while no address has been drawn.
        if (currentAddress == null || currentAddress.equals("")) return;
        ClipboardUtils.copyToClipboard(getApplicationContext(), currentAddress);
        ToastUtils.showToast(this, getString(R.string.copy_success));
    }

    private void bindListeners() {
        coinTokenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyAddress();
            }
        });

        qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // setImageBitmap in showQrForCoin gives the view a BitmapDrawable, so this passes
                // only after a QR code has been set. Returning false reports the long press as not
                // consumed.
                if (qrImageView.getDrawable() instanceof BitmapDrawable) {
                    startPush();
                }
                return false;
            }
        });


        coinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes coinList directly, because the adapter serves the same list
                // in the same order.
                String key = (String) coinList.get(position);
                showCoinAddress(key);
                showQrForCoin(key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    class CoinSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coinList.size();
        }

        @Override
        public Object getItem(int position) {
            return coinList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call with no parent. Rows use the large _l icons,
            // while the QR codes use the plain ones as logos.
            convertView = inflater.inflate(R.layout.listview_item_spinner, null);

            ImageView tv_coin_icon = (ImageView) convertView.findViewById(R.id.tv_coin_icon);
            TextView tv_coin_name = (TextView) convertView.findViewById(R.id.tv_coin_name);
            String key = (String) coinList.get(position);
            tv_coin_name.setText(key);

            switch (key) {
                case COIN_SAC: {
                    tv_coin_icon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_sac_l));
                }
                break;
                case COIN_BTC: {
                    tv_coin_icon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_btc_l));
                }
                break;
                case COIN_ETH: {
                    tv_coin_icon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_eth_l));
                }
                break;
            }

            return convertView;
        }
    }

    private String getSelectedCoin() {
        String key = "";
        // Returns an empty key when the position is not below the list size, for example position
        // 0 with an empty list. saveQrImage then stops without saving.
        int selectedIndex = coinSpinner.getSelectedItemPosition();
        if (selectedIndex < coinList.size()) {
            key = (String) coinList.get(selectedIndex);
        }

        return key;
    }

    //显示币地址
    private void showCoinAddress(String key) {
        // Reads coins directly, so it may only run once coins is set. An unknown key leaves the
        // text as it was.
        switch (key) {
            case COIN_SAC: {
                coinTokenView.setText(coins.SAC);
            }
            break;
            case COIN_BTC: {
                coinTokenView.setText(coins.BTC);
            }
            break;
            case COIN_ETH: {
                coinTokenView.setText(coins.ETH);
            }
            break;
        }
    }

    public void startPush() {
        // When the storage permissions are already granted the image is saved at once. Otherwise
        // they are requested with code 100, and onRequestPermissionsResult then calls saveQrImage
        // once they are granted.
        String[] permissions = PermissionUtils.getMissingStoragePermissions(this);
        if (permissions.length == 0) {
            saveQrImage();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 100);
        }
    }

    private void saveQrImage() {
        // The target is the Camera folder under DCIM on external storage, with a trailing
        // separator.
        String directory = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator;
        String key = getSelectedCoin();
        if (TextUtils.isEmpty(key)) return;
        String name = "";
        // Each coin has a fixed file name, so saving the same coin again targets the same name.
        switch (key) {
            case COIN_SAC: {
                name = "/sac.png";
            }
            break;
            case COIN_BTC: {
                name = "/btc.png";
            }
            break;
            case COIN_ETH: {
                name = "/eth.png";
            }
            break;
        }

        ImageSaver.saveImage(this, qrImageView, directory, name);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which Android reports when a request is interrupted, saves
        // nothing, and so does any single denial. The request code is not checked; this activity
        // issues only 100.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        saveQrImage();
    }

    @Override
    public void onClick(View v) {

    }
}
