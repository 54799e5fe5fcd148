/*
 * Lists a Bitcoin HD wallet's main address and its derived receive addresses, marks which ones
 * have been used on chain, and derives new ones on demand. initViewModel reads the wallet address
 * from the intent and loads the stored child addresses from the local database. It adds the main
 * address, reverses the list and hands it to the adapter, then asks the blockchain service which
 * addresses carry transactions. Used flags from that query are written to the database first and
 * set in memory only when the write succeeds. The refresh button, the usage query and the
 * add-address click all edit the one childAddresses list, each followed by a notifyDataSetChanged
 * call.
 */
package com.belveria.wallet.hdmodule.activity.btc;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.adapter.ChildAddressListAdapter;
import com.belveria.wallet.hdmodule.activity.HDBaseActivity;
import com.belveria.wallet.hdmodule.http.api.BlockchainProto;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.entity.AddressListEntity;
import com.belveria.wallet.hdmodule.http.data.entity.AddressTxCount;
import com.belveria.wallet.hdmodule.http.data.entity.BtcChildAddressEntity;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.listview.ImbeddeListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.consenlabs.tokencore.wallet.Wallet;
import org.consenlabs.tokencore.wallet.WalletManager;

public class BtcChildAddressListActivity extends HDBaseActivity {
    private static final String TAG = "BtcChildAddressListActivity";

    private TextView addAddressTv;
    private ImbeddeListView addressListView;

    /**
     * Ordered newest first after the reversal in initViewModel, with the main address last; the
     * list is passed to the adapter and changed in place.
     */
    private List<BtcChildAddressEntity> childAddresses;
    private ChildAddressListAdapter adapter;

    /**
     * Derivation index for the next receive address, set to the list size including the main
     * address: with two stored child addresses the list holds three entries, so the next derived
     * address uses index 3.
     */
    private int nextReceiveIndex = 0;
    private String walletAddress;
    private Wallet wallet;

    @Override
    protected void initListeners() {
        setContentLayout(R.layout.activity_btc_child_address_list);
        super.initListeners();
        showBackButton(true);
        setTitleText(getString(R.string.hd_wallet_address));

        // The refresh action runs through the callback's onCancel hook and queries only entries
        // not yet marked used.
        setRightText(getString(R.string.hd_refresh), R.color.white, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                queryAddressUsage(childAddresses);
            }
        });

        addAddressTv = findViewById(R.id.addTv);
        addressListView = findViewById(R.id.addressLv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        if (getIntent() != null) {
            walletAddress = getIntent().getStringExtra("wallet_address");

            // The wallet is looked up only for a non-empty address; if it stays null, the
            // add-address click returns without deriving anything.
            if (!TextUtils.isEmpty(walletAddress)) {
                wallet = WalletManager.findWalletByAddress("BITCOIN", walletAddress);
            }

            childAddresses = BtcWalletDbHelper.getBtcChildAddresses(walletAddress);

            // A missing or empty stored list becomes a list holding only the main address;
            // otherwise the main address is put in front of the stored ones, so it is at index 0
            // in both cases before the reversal.
            if (childAddresses == null || childAddresses.size() == 0) {
                childAddresses = new ArrayList<>();
                childAddresses.add(new BtcChildAddressEntity(walletAddress, false, walletAddress));
            } else {
                // 主地址插入列表头部
                if (childAddresses != null) {
                    childAddresses.add(0, new BtcChildAddressEntity(walletAddress, false, walletAddress));
                }
            }
            nextReceiveIndex = childAddresses.size();
        }

        // For stored [A1, A2] the list goes from [M, A1, A2] to [A2, A1, M], so the most recently
        // stored child is shown first and the main address last.
        Collections.reverse(childAddresses);

        LogUtils.log(TAG, "本地查询的子地址列表数据——>" + new Gson().toJson(childAddresses));

        adapter = new ChildAddressListAdapter(getActivity(), childAddresses, walletAddress);
        addressListView.setAdapter(adapter);
        addressListView.updateHeight();

        queryAddressUsage(childAddresses);
    }

    /**
     * 查询地址是否有交易记录
     */
    private void queryAddressUsage(List<BtcChildAddressEntity> addressList) {
        LogUtils.log(TAG, "doFetchTxRecordOp");
        if (addressList == null || addressList.size() == 0) return;

        int length = addressList.size();
        // Only non-empty addresses not yet flagged used are sent, so used entries are never
        // queried again; if every entry is used, neither a request nor the loading dialog happens.
        List<String> param = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (TextUtils.isEmpty(addressList.get(i).getAddress())) continue;
            if (!addressList.get(i).isUsed()) {
                param.add(addressList.get(i).getAddress());
            }
        }

        if (param.size() > 0) {
            showLoadingDialog();
            // The loading dialog is dismissed on both success and failure; a failure, or an empty
            // result, leaves every flag unchanged.
            new BlockchainProto().getMultiAddress(param, new ProtoBase.ResultCallback<AddressListEntity>() {
                @Override
                public void onSuccess(AddressListEntity result) {
                    dismissLoadingDialog();
                    if (result != null && result.addresses != null && result.addresses.size() > 0) {
                        markUsedAddresses(result.addresses);
                    }
                }


                @Override
                public void onFailure(String message, AddressListEntity result) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * 存储使用过的地址
     *
     * @param txRecords 接口返回的地址交易数据
     */
    private void markUsedAddresses(List<AddressTxCount> txRecords) {
        // Returns early without notifying the adapter when either list is empty.
        if (txRecords == null || txRecords.size() == 0 || childAddresses == null || childAddresses.size() == 0) {
            return;
        }

        int sourceSize = txRecords.size();
        int destSize = childAddresses.size();

        // For each returned record, the first still-unused entry with the same address is updated
        // if the record shows at least one transaction; the break ends only the inner search, so
        // the next record scans the list from the start.
        for (int i = 0; i < sourceSize; i++) {
            for (int j = 0; j < destSize; j++) {
                if (childAddresses.get(j) != null && !childAddresses.get(j).isUsed() && childAddresses.get(j).getAddress() != null) {
                    if (childAddresses.get(j).getAddress().equals(txRecords.get(i).address) && txRecords.get(i).txCount > 0) {
                        LogUtils.log(TAG, "匹配的地址——>" + childAddresses.get(j).getAddress());
                        // The database write comes first, and the in-memory flag is set only if it
                        // reports success, so the screen never shows a used state that was not
                        // stored.
                        if (BtcWalletDbHelper.updateChildAddressUsed(walletAddress, childAddresses.get(j).getAddress(), true)) {
                            childAddresses.get(j).setUsed(true);
                        }
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        super.loadData();
        addAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wallet == null) return;
                // The post-increment derives with the current index and then advances it, so two
                // clicks on a fresh screen with three entries use indexes 3 and then 4.
                String childAddress = wallet.newReceiveAddress(nextReceiveIndex++);
                LogUtils.log(TAG, "新生成的子地址——>" + childAddress);
                BtcChildAddressEntity entity = new BtcChildAddressEntity(walletAddress, false, childAddress);
                // Inserted at the front to keep the newest-first order set up by the reversal.
                childAddresses.add(0, entity);
                adapter.notifyDataSetChanged();
                // The new entry is already shown; it is persisted only when both the derived
                // address and the wallet address are non-empty.
                if (!TextUtils.isEmpty(childAddress) && !TextUtils.isEmpty(walletAddress)) {
                    LogUtils.log(TAG, "插入子地址——>" + BtcWalletDbHelper.saveBtcChildAddress(walletAddress, childAddress));
                }
            }
        });
    }
}
