/*
 * Lists the locally stored BTC and ETH wallets as parent header rows and child wallet rows, and
 * lets the user pick, create or manage wallets from that list. refreshDataView reloads both wallet
 * lists from BtcWalletDbHelper and rebuilds items through HdDataHelper. Tapping a child row saves
 * it as the home wallet and opens TabMainActivity. Results from the manage pages (delete, witness
 * change, rename) may pick a new home wallet and store it in homeIntent, which is returned when
 * the list is closed. The activity registers itself as WalletManager's keystore storage and
 * unregisters in onDestroy only if it is still the registered one.
 */
package com.belveria.wallet.hdmodule.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.hdmodule.http.data.BtcWalletDbHelper;
import com.belveria.wallet.hdmodule.http.data.HdDataHelper;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.http.data.entity.OptionEntity;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.consenlabs.tokencore.wallet.KeystoreStorage;
import org.consenlabs.tokencore.wallet.WalletManager;

/**
 * 我的钱包列表
 */
public class WalletListActivity extends BaseListActivity<OptionEntity> implements KeystoreStorage {
    private static final String TAG60 = "WalletListActivity";
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the BTC and ETH
     * manage pages apart by them, and also handles the rename result for the two manage codes.
     */
    private int REQUEST_CREATE_WALLET = 1000;
    private int REQUEST_MANAGE_BTC = 1001;
    private int REQUEST_MANAGE_ETH = 1002;
    private List<LocalBtcWalletEntity> btcWallets;//本地存储的btc钱包列表
    private List<LocalEthWalletEntity> ethWallets;//本地存储的eth钱包列表
    private String homeWalletAddress = ""; //首页钱包地址
    private Intent homeIntent;//如果homeIntent不为null，说明是回传给首页的
    /**
     * -1 means no BTC manage page has been opened yet; the witness-change branch of
     * onActivityResult reads this list position back after the manage page returns.
     */
    private int clickedPosition = -1;//当前点击的item位置或者索引

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content view exists, so these calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //去掉信息栏
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Window enter and exit transitions exist only from Lollipop, so older devices skip the
        // 600 ms slides.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Slide().setDuration(600));
            getWindow().setExitTransition(new Slide().setDuration(600));
        }
        //设置标题
        setLineVisible(false);
        setListTitleBarVisible(false);//隐藏旧标题
        applyToolbarStyle(true);
        setupToolbar();

        // Storage is assigned before scanWallets, so the scan already has this activity as its
        // KeystoreStorage and keystore directory.
        WalletManager.storage = this;
        WalletManager.scanWallets();//扫描钱包
    }

    /**
     * Builds a custom toolbar from widget_toolbar in place of the base list title; its right-hand
     * arrow acts as a close button.
     */
    private void setupToolbar() {
        if (recycler != null && recycler.getmSwipeRefreshLayout() != null) {
            recycler.mSwipeRefreshLayout.setBackgroundResource(R.drawable.hd_wallet_list_bg);
        }
        setRootBackground(R.drawable.hd_wallet_list_bg);
        View toolbarView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_toolbar, null);
        Toolbar toolbar = toolbarView.findViewById(R.id.toolbar);
        View lineView = toolbarView.findViewById(R.id.lineView);
        lineView.setVisibility(View.GONE);
        toolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.hd_title));
        TextView rightTv = toolbarView.findViewById(R.id.rightTv);
        TextView titleTv = toolbarView.findViewById(R.id.toolbar_title);
        titleTv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        titleTv.setText(R.string.hd_switch_wallet);
        rightTv.setText("");
        rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.hd_arrow_top, 0);
        rightTv.setCompoundDrawablePadding(10);
        //关闭时，如果有待更新的首页钱包数据，就回传给首页
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onBackPressed, this sets no plain RESULT_OK when nothing is pending, so
                // the caller gets the activity's default result.
                if (homeIntent != null) {
                    setResult(RESULT_OK, homeIntent);
                }
                finish();
            }
        });
        addTopView(toolbarView);//toolbarView是一个普通的view对象
    }

    //退出，如果是处于删除钱包后跳转过来的，就应该回传数据更新首页钱包信息
    @Override
    public void onBackPressed() {
        // A pending homeIntent carries the replacement or renamed home wallet back to the caller;
        // otherwise only RESULT_OK is returned.
        if (homeIntent != null) {
            setResult(RESULT_OK, homeIntent);
        } else {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        items = new ArrayList<OptionEntity>();//当前用于刷新列表的数据
        // With the empty default, no child row gets the home-wallet dot until a home address has
        // been saved.
        homeWalletAddress = SpUtil.getString2(getApplicationContext(), "home_wallet_address", "");
        refreshDataView();
    }

    //从本地数据库重新读取钱包并刷新列表
    private void refreshDataView() {
        LogUtils.d(TAG60, "refreshDataView");
        // Order matters: items is cleared, both lists are reloaded from the database, and the
        // adapter is notified before the pull-to-refresh state ends. Any in-memory edits to
        // btcWallets or ethWallets are replaced by this reload.
        items.clear();
        //获取所有btc和eth钱包列表
        btcWallets = BtcWalletDbHelper.getAllLocalBtcWallets();
        ethWallets = BtcWalletDbHelper.getAllLocalEthWallets();
        items.addAll(HdDataHelper.buildWalletItems(btcWallets,ethWallets));
        adapter.notifyDataSetChanged();
        recycler.onRefreshCompleted();
        // Every wallet is loaded in one pass, so paging is turned off.
        recycler.enableLoadMore(false);
    }

    // Pulling the list down reads the local wallets again; refreshDataView ends the refresh.
    @Override
    public void onRefresh() {
        refreshDataView();
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(null);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType; any other value yields no holder.
        if (viewType == TYPE_PARENT) {
            View v = LayoutInflater.from(this).inflate(R.layout.hd_layout_wallet_list_parent, parent, false);
            return new ParentViewHolder(v);
        } else if (viewType == TYPE_CHILD) {
            View v = LayoutInflater.from(this).inflate(R.layout.hd_layout_wallet_list_child, parent, false);
            return new ChildViewHolder(v);
        }
        return null;
    }

    @Override
    protected int getItemViewType(int position) {
        // Selected entries are drawn as parent headers and the rest as child wallet rows; a
        // position past the end of items falls back to the parent type.
        if (items != null && items.size() > position) {
            OptionEntity item = items.get(position);
            if (item.isSelected()) {
                return TYPE_PARENT;
            } else {
                return TYPE_CHILD;
            }
        }
        return TYPE_PARENT;
    }


    /**
     * Header row for one wallet group; its add icon opens wallet creation for that group's chain.
     */
    class ParentViewHolder extends BaseViewHolder {

        TextView nameText;
        ImageView addIcon;

        public ParentViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.walletParentNameTv);
            addIcon = (ImageView) v.findViewById(R.id.addIv);
        }

        @Override
        public void bindData(final int position) {
            final OptionEntity item = items.get(position);
            if (item == null) return;
            nameText.setText(StringUtils.isNotBlank(item.getName()) ? item.getName() : "");
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Level 0 opens plain creation, level 1 adds the eth_wallet type extra, and
                    // level 2 does nothing. Both starts use REQUEST_CREATE_WALLET, which
                    // onActivityResult handles through its final refresh branch.
                    if (item.getLevel() == 0) {
                        startActivityForResult(new Intent(getActivity(), CreateWalletActivity.class), REQUEST_CREATE_WALLET);
                    } else if (item.getLevel() == 1) {
                        startActivityForResult(new Intent(getActivity(), CreateWalletActivity.class).putExtra("wallet_type", "eth_wallet"), REQUEST_CREATE_WALLET);
                    } else if (item.getLevel() == 2) {
                    }
                }
            });
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }

    /**
     * Row for one stored wallet; the entry's note holds the wallet address, and its kind holds the
     * icon resource id.
     */
    class ChildViewHolder extends BaseViewHolder {
        TextView nameText;
        View dotView;
        ImageView iconView;
        LinearLayout manageLayout;

        public ChildViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.walletChildNameTv);
            dotView = v.findViewById(R.id.dotView);
            iconView = v.findViewById(R.id.iconIv);
            manageLayout = v.findViewById(R.id.manageLl);
        }

        @Override
        public void bindData(final int position) {
            final OptionEntity item = items.get(position);
            if (item == null) return;
            nameText.setText(StringUtils.isNotBlank(item.getName()) ? item.getName() : "");
            int kindId = item.getKind();
            // A kind of 0 or below means there is no icon; the view stays INVISIBLE rather than
            // GONE, so the row layout does not shift.
            if (kindId > 0) {
                iconView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getApplicationContext()).load(Integer.valueOf(kindId)).placeholder(R.mipmap.hd_icon_1).crossFade().into(iconView);
            } else {
                iconView.setVisibility(View.INVISIBLE);
            }

            //如果当前列表数据和当前选择的钱包（首页）一致，就进行高亮操作
            if (!TextUtils.isEmpty(homeWalletAddress) && !TextUtils.isEmpty(item.getNote())) {
                //钱包地址保存在note中
                if (homeWalletAddress.equals(item.getNote())) {
                    // Only a row whose note equals the stored home address shows the dot; an empty
                    // home address or an empty note hides it.
                    dotView.setVisibility(View.VISIBLE);
                } else {
                    dotView.setVisibility(View.INVISIBLE);
                }
            } else {
                dotView.setVisibility(View.INVISIBLE);
            }

            //跳转到钱包管理界面
            manageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wallet passed to the manage page is looked up in the loaded list by the
                    // row's note. Only BTC rows record clickedPosition, because only the BTC page
                    // returns a witness-address change.
                    if (item.getLevel() == 0) {
                        clickedPosition = position;//记录这个索引，从管理页面返回后更新隔离见证地址使用
                        startActivityForResult(new Intent(getActivity(), ManageWalletActivity.class)
                                        .putExtra("btc_wallet", HdDataHelper.findBtcWalletByAddress(btcWallets ,item.getNote())),
                                REQUEST_MANAGE_BTC);
                    } else if (item.getLevel() == 1) {
                        //eth进入管理页
                        startActivityForResult(new Intent(getActivity(), ManageEthWalletActivity.class)
                                        .putExtra("eth_wallet", HdDataHelper.findEthWalletByAddress(ethWallets,item.getNote())),
                                REQUEST_MANAGE_ETH);
                    }
                }
            });
        }

        /**
         * Selecting a row passes it to TabMainActivity as extras and also saves it in SpUtil, so
         * the choice outlasts this screen. homeWalletAddress here is not updated, so the dot stays
         * on the previous row until the address is read again.
         */
        @Override
        public void onItemClick(View view, int position) {
            //选中的钱包数据传给首页并保存
            Intent intent = new Intent(getActivity(), TabMainActivity.class);
            if (items.get(position) != null) {
                OptionEntity entity = items.get(position);
                intent.putExtra("home_wallet_icon_id", entity.getKind());
                intent.putExtra("home_wallet_name", entity.getName());
                if (!TextUtils.isEmpty(entity.getNote())) {
                    intent.putExtra("home_wallet_address", entity.getNote());
                }

                // Maps level to chain name: 1 gives ETH, 2 gives EOS, and any other level,
                // including 0, gives BTC.
                String type = "BTC";
                if (entity.getLevel() == 1) {
                    type = "ETH";
                } else if (entity.getLevel() == 2) {
                    type = "EOS";
                }
                intent.putExtra("home_wallet_type", type);
                SpUtil.saveString(getApplicationContext(), "home_wallet_name", entity.getName());
                SpUtil.saveString(getApplicationContext(), "home_wallet_type", type);
                SpUtil.saveString(getApplicationContext(), "home_wallet_address", entity.getNote());
                SpUtil.saveInt(getApplicationContext(), "home_wallet_icon_id", entity.getKind());
            }
            // Starts TabMainActivity without finishing this activity and without setting a result.
            startActivity(intent);
        }
    }

    /**
     * KeystoreStorage callback used by WalletManager; keystores go to the app's private files
     * directory.
     */
    @Override
    public File getKeystoreDir() {
        return getFilesDir();
    }

    //通过本地数据库进行钱包列表数据更新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens unless resultCode is RESULT_OK. The branches are checked in order: BTC
        // delete, ETH delete, BTC witness change, rename, and otherwise a plain refresh, which
        // also covers REQUEST_CREATE_WALLET.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //将删除的钱包从btc列表中删除
            if (requestCode == REQUEST_MANAGE_BTC && data != null && data.getBooleanExtra("delete_from_btc_manage_page", false)) {
                LogUtils.d(TAG60, "来自btc管理页面的回传");
                String removeWalletAddress = data.getStringExtra("wallet_address");
                if (!TextUtils.isEmpty(removeWalletAddress)) {
                    if (btcWallets != null) {
                        if (btcWallets.size() > 0) {
                            int size = btcWallets.size();
                            // Removes only the first wallet whose address matches. The removal
                            // matters only for choosing a successor below, since refreshDataView
                            // reloads the list afterwards.
                            for (int i = 0; i < size; i++) {
                                if (removeWalletAddress.equals(btcWallets.get(i).getAddress())) {
                                    btcWallets.remove(i);
                                    break;
                                }
                            }
                        }
                        //删除如果是首页当前钱包
                        if (removeWalletAddress.equals(homeWalletAddress)) {
                            // The deleted wallet was the home wallet, so a successor is chosen:
                            // first the first remaining BTC wallet, then the first ETH wallet. If
                            // none is left, zero and nulls are saved and the screen closes through
                            // onBackPressed, which returns homeIntent.
                            homeIntent = new Intent(getActivity(), TabMainActivity.class);
                            //如果btc的钱包大于0，就选中第一个接替上位
                            if (btcWallets.size() > 0) {
                                LocalBtcWalletEntity walletEntity = btcWallets.get(0);
                                homeWalletAddress = walletEntity.getAddress();
                                HdDataHelper.putSelectedWalletExtras(getActivity(), homeIntent, walletEntity, null);
                                adapter.notifyDataSetChanged();
                                // refreshDataView notifies the adapter again after reloading, so
                                // the dot moves to the new homeWalletAddress.
                                refreshDataView();
                            } else {
                                //如果btc的钱包为0，并且eth的钱包大于0，就选中第一个接替上位，如果eth也没有了，就清空首页钱包数据
                                if (ethWallets != null && ethWallets.size() > 0) {
                                    homeWalletAddress = ethWallets.get(0).getAddress();
                                    HdDataHelper.putSelectedWalletExtras(getActivity(),homeIntent, null, ethWallets.get(0));
                                    refreshDataView();
                                } else {
                                    LogUtils.d(TAG60, "最后的钱包是btc类型，已删除，直接进行返回并清空首页数据");
                                    // No wallets remain on either chain, so the screen closes at
                                    // once instead of refreshing.
                                    HdDataHelper.saveSelectedWallet(getActivity(), homeIntent, 0, null, null, null);
                                    onBackPressed();
                                }
                            }
                        } else {
                            LogUtils.d(TAG60, "当前地址不是首页地址，属性本地数据");
                            // A non-home delete drops any pending homeIntent, so a later close
                            // returns plain RESULT_OK.
                            homeIntent = null;
                            refreshDataView();
                        }
                    }
                }
            } else if (requestCode == REQUEST_MANAGE_ETH && data != null && data.getBooleanExtra("delete_from_eth_manage_page", false)) {
                //来自eth页面的回传

                String removeWalletAddress = data.getStringExtra("wallet_address");
                if (!TextUtils.isEmpty(removeWalletAddress)) {
                    if (ethWallets != null) {
                        if (ethWallets.size() > 0) {
                            int size = ethWallets.size();
                            for (int i = 0; i < size; i++) {
                                if (removeWalletAddress.equals(ethWallets.get(i).getAddress())) {
                                    // Mirrors the BTC delete branch: remove the first match, then
                                    // if it was the home wallet choose the first ETH wallet, else
                                    // the first BTC wallet, else close the screen.
                                    ethWallets.remove(i);
                                    break;
                                }
                            }
                        }

                        //删除如果是首页当前钱包
                        if (removeWalletAddress.equals(homeWalletAddress)) {
                            // ethWallets is already known to be non-null here, so the size check
                            // is safe.
                            homeIntent = new Intent(getActivity(), TabMainActivity.class);
                            //如果eth的钱包大于0，就选中第一个接替上位
                            LocalEthWalletEntity walletEntity;
                            if (ethWallets.size() > 0) {
                                walletEntity = ethWallets.get(0);
                                homeWalletAddress = walletEntity.getAddress();
                                HdDataHelper.putSelectedWalletExtras(getActivity(), homeIntent, null, walletEntity);
                                adapter.notifyDataSetChanged();
                                refreshDataView();
                            } else {
                                //如果eth的钱包为0，并且btc的钱包大于0，就选中第一个接替上位，二者都没有了，就清空首页钱包数据
                                if (btcWallets != null && btcWallets.size() > 0) {
                                    homeWalletAddress = btcWallets.get(0).getAddress();
                                    HdDataHelper.putSelectedWalletExtras(getActivity(),homeIntent, btcWallets.get(0), null);
                                    refreshDataView();
                                } else {
                                    // Same empty-selection save as the BTC branch; onBackPressed
                                    // then returns this homeIntent.
                                    HdDataHelper.saveSelectedWallet(getActivity(), homeIntent, 0,null, null, null);
                                    onBackPressed();
                                }
                            }
                        } else {
                            LogUtils.d(TAG60, "不是首页地址，要进行本地数据刷新");
                            homeIntent = null;
                            refreshDataView();
                        }
                    }
                }

                //表示从btc钱包管理页面返回了
            } else if (requestCode == REQUEST_MANAGE_BTC && data != null && data.getBooleanExtra("change_witness_manage_page", false)) {
                // The BTC manage page reports a changed witness address for the row recorded in
                // clickedPosition; the new address replaces the entry's note.
                String newWalletAddress = data.getStringExtra("wallet_address");
                LogUtils.d(TAG60, "来自更改隔离见证的回传——>" + newWalletAddress);
                if (!TextUtils.isEmpty(newWalletAddress)) {
                    // clickedPosition must still point at the same row. If a refresh reorders
                    // items in between, the entry read here belongs to another wallet.
                    OptionEntity entity = clickedPosition >= 0 ? items.get(clickedPosition) : null;
                    if (clickedPosition >= 0 && entity != null) {
                        //更新一次类型
                        int walletType = data.getIntExtra("wallet_type", entity.getLevel());
                        if (!TextUtils.isEmpty(entity.getNote())) {
                            // wallet_type defaults to the entry's current level, so a missing
                            // extra keeps the level unchanged.
                            entity.setLevel(walletType);
                            String previousAddress = entity.getNote();
                            entity.setNote(newWalletAddress);
                            //如果更新的是首页的钱包
                            if (previousAddress.equals(homeWalletAddress)) {
                                //更新首页的全局变量
                                if (btcWallets != null && btcWallets.size() >= clickedPosition) {
                                    // The list is assumed to start with a single header row, so
                                    // list position p maps to btcWallets index p - 1; position 1,
                                    // for example, maps to btcWallets[0].
                                    LocalBtcWalletEntity walletEntity = btcWallets.get(clickedPosition - 1);//首项是一个父category
                                    if (walletEntity != null) {
                                        homeWalletAddress = newWalletAddress;
                                        walletEntity.setAddress(newWalletAddress);
                                        walletEntity.setType(walletType);
                                        homeIntent = new Intent(getActivity(), TabMainActivity.class);
                                        HdDataHelper.putSelectedWalletExtras(getActivity(), homeIntent, walletEntity, null);
                                    }
                                }
                            }
                            // The reload rebuilds items from the database, replacing the entry
                            // edited above.
                            refreshDataView();
                        }
                    }
                }
            } else if (data != null && !TextUtils.isEmpty(data.getStringExtra("new_wallet_name"))) {
                //表示从管理页面返回了
                String newWalletName = data.getStringExtra("new_wallet_name");
                // Rename result from either manage page: the wallet is found by address in the
                // matching chain list. If it is the home wallet, homeIntent is rebuilt from that
                // same object, which already carries the new name.
                String walletAddress = data.getStringExtra("wallet_address");
                if (!TextUtils.isEmpty(walletAddress)) {
                    if (requestCode == REQUEST_MANAGE_BTC) {
                        LogUtils.d(TAG60, "REQUEST_TO_MANAGE_BTC_ACT——>修改名称");
                        if (btcWallets != null && btcWallets.size() > 0) {
                            int size = btcWallets.size();
                            for (int i = 0; i < size; i++) {
                                LocalBtcWalletEntity walletEntity = btcWallets.get(i);
                                if (walletAddress.equals(walletEntity.getAddress())) {
                                    // walletEntity and btcWallets.get(i) are the same object, so
                                    // the name set here is what putSelectedWalletExtras receives.
                                    btcWallets.get(i).setName(newWalletName);
                                    if (walletAddress.equals(homeWalletAddress)) {
                                        homeIntent = new Intent(getActivity(), TabMainActivity.class);
                                        HdDataHelper.putSelectedWalletExtras(getActivity(), homeIntent, walletEntity, null);
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (requestCode == REQUEST_MANAGE_ETH) {
                        if (ethWallets != null && ethWallets.size() > 0) {
                            int size = ethWallets.size();
                            for (int i = 0; i < size; i++) {
                                LocalEthWalletEntity localEthWalletEntity = ethWallets.get(i);
                                if (walletAddress.equals(localEthWalletEntity.getAddress())) {
                                    ethWallets.get(i).setName(newWalletName);
                                    if (walletAddress.equals(homeWalletAddress)) {
                                        homeIntent = new Intent(getActivity(), TabMainActivity.class);
                                        HdDataHelper.putSelectedWalletExtras(getActivity(), homeIntent, null, localEthWalletEntity);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Runs for any request code once the address is non-empty, even when no wallet
                    // matched.
                    refreshDataView();
                }
            } else {
                //刷新列表
                refreshDataView();
            }
        }
    }

    @Override
    public void onWalletsChanged() {
        // KeystoreStorage callback; any change reported by WalletManager reloads the list from the
        // local database.
        refreshDataView();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while this instance is still registered, so an instance that registered
        // later keeps its storage.
        if (WalletManager.storage == this) {
            WalletManager.storage = null;
        }
        super.onDestroy();
    }

    /**
     * KeystoreStorage callback; the scan result is not used here, since the list comes from the
     * local database.
     */
    @Override
    public void onWalletsScanned() {

    }


}
