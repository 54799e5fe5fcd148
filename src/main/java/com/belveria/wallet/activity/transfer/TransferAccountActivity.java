/*
 * Two-step transfer screen: a pager holds a TransferFragment at page 0 and a
 * ConfirmTransferFragment at page 1. Before the adapter is attached, the intent extras fill the
 * public coinName, coinAddress and transferDao fields. If the DAO's target token equals the
 * hengjiu string, the screen opens on page 1. Back from page 1 returns to page 0, unless the
 * "hengjiu_page" extra is true, in which case the screen closes. The screen also runs permission
 * checks for callers: requestPermission stores a Refreshable that runs at once when nothing is
 * missing, or later from onPermissionsGranted.
 */
package com.belveria.wallet.activity.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.adapter.Refreshable;
import com.belveria.wallet.dao.local.TransferAccountDao;
import com.belveria.wallet.fragment.transfer.ConfirmTransferFragment;
import com.belveria.wallet.fragment.transfer.TransferFragment;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.dialog.BaseClickListener;
import com.belveria.wallet.widget.dialog.CommonDialog;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.List;

public class TransferAccountActivity extends BaseFragmentActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code attached to the app-settings dialog shown when a permission is permanently
     * denied.
     */
    public static final int REQUEST_CODE_SETTINGS = 101;
    private SViewPager viewPager;
    private TextView titleView;
    private ImageView backButton;
    private ImageView confirmButton;
    private TextView cancelView;
    private TransferPagerAdapter pagerAdapter;
    private TransferFragment firstFragment;
    private ConfirmTransferFragment recordFragment;
    /**
     * Page indices shared by the adapter, the initial page choice and handleBack.
     */
    private final int TAB_FIRST = 0;
    private final int TAB_SECOND = 1;
    private final int TAB_THIRD = 2;
    /**
     * Set by requestPermission and run when permissions are already held or later granted.
     */
    private Refreshable permissionCallback;
    private String fromAddress;
    private String toAddress;
    /**
     * Default instance, replaced by the "coinBalance" extra when present and set to null in
     * onDestroy.
     */
    public TransferAccountDao transferDao = new TransferAccountDao();
    /**
     * Public so code holding the activity can read these values; readIntent fills coinName and
     * coinAddress, while balance and memo start empty here.
     */
    public String balance = "";
    public String coinName = "";
    public String coinAddress = "";
    public String memo = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // FLAG_SECURE is added before the content is set, so the transfer screens are never
        // captured in screenshots or shown on non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_account);
        // initViews must run first, because initViewPager uses the viewPager that it looks up.
        initViews();
        initViewPager();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("转账");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("转账");
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setVisibility(View.GONE);
        confirmButton = findViewById(R.id.iv_comfirm);
        confirmButton.setVisibility(View.GONE);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.transfer));
        viewPager = findViewById(R.id.vp_transfer_account);
        // The base class back control calls onCancel, which routes through handleBack, just as the
        // hardware back key does.
        setBackVisible(true, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                LogUtils.log("BaseFragmentActivity", "setNaviBackEnable ResultListener");

                handleBack();
            }
        });

    }

    /**
     * Example: on page 1 without the extra, setStatusTheme(0) moves back to page 0. On page 1 with
     * "hengjiu_page" true, or on page 0, the activity finishes.
     */
    private void handleBack () {
        if (viewPager != null && viewPager.getCurrentItem() == 1) {
            if (getIntent() != null && getIntent().getBooleanExtra("hengjiu_page", false)) {
                finish();
            } else {
                setStatusTheme(0);
            }

        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.log("BaseFragmentActivity", "onBackPressed");
        handleBack();
    }

    private void initViewPager() {
        // Reads the extras first, so that the DAO from the intent is in place for the toToken
        // check below.
        readIntent();
        pagerAdapter = new TransferPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens straight on the confirm page when the transfer targets the hengjiu token;
        // otherwise the pager stays on page 0.
        if (transferDao != null && getString(R.string.hengjiu).equals(transferDao.toToken)) {
            viewPager.setCurrentItem(TAB_SECOND);
        }

    }

    private void readIntent() {
        // Without extras, the field defaults remain: empty strings and a fresh DAO.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            coinName = bundle.getString("coin_name", "");
            coinAddress = bundle.getString("COIN_ADDRESS", "");
            // Only a non-null extra replaces the default DAO, so transferDao stays non-null while
            // the activity is alive.
            if (bundle.getSerializable("coinBalance") != null) {
                transferDao = (TransferAccountDao) bundle.getSerializable("coinBalance");
            }

        }
    }

    private void initListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener passed here dismisses the dialog and finishes the activity,
                // dropping the unfinished transfer.
                final CommonDialog dialog = new CommonDialog();
                dialog.showTwoButtonDialog(TransferAccountActivity.this,
                        "",getString(R.string.exit_when_not_procedure_yet),getString(R.string.exit),
                        getString(R.string.cancel), new BaseClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();

                    }

                });
            }
        });
    }

    public void requestPermission(Refreshable callback) {
        // An empty result means every needed permission is already held, so the callback runs at
        // once; otherwise the system request uses code 100.
        String[] mPermission = PermissionUtils.getMissingPermissions(this);
        permissionCallback = callback;
        if (mPermission.length == 0) {
            permissionCallback.refresh();
        } else {
            ActivityCompat.requestPermissions(this,
                    mPermission, 100);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        Toast.makeText(this,"执行onPermissionsGranted()...",Toast.LENGTH_SHORT).show();

        // Runs the callback stored by the last requestPermission call.
        permissionCallback.refresh();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this,"执行onPermissionsDenied()...",Toast.LENGTH_SHORT).show();

        //请求失败后执行，弹出一个对话框提示用户
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Sends the user to system settings; the result returns under REQUEST_CODE_SETTINGS to
            // onActivityResult, which only defers to the superclass.
            new pub.devrel.easypermissions.AppSettingsDialog.Builder(this, getString(R.string.open_sys_setting_for_camera))
                    .setTitle(getString(R.string.permission_ask))
                    .setPositiveButton(getString(R.string.confirm))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(REQUEST_CODE_SETTINGS)
                    .build()
                    .show();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment for a position is not already held
     * by the manager, so the fields point to the instance created most recently.
     */
    private class TransferPagerAdapter extends FragmentPagerAdapter {
        public TransferPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_FIRST) {
                firstFragment = new TransferFragment();

                return firstFragment;
            } else if (TAB_SECOND == position) {
                recordFragment = new ConfirmTransferFragment();
                return recordFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages; setStatusTheme clamps to the same 0..1 range.
            return 2;
        }
    }

    @Override
    protected void onDestroy() {
        transferDao = null;
        super.onDestroy();
    }

    // SViewPager 切换页面
    @Override
    public void setStatusTheme(int status) {
        // Out-of-range values fall back to page 0; for example, 2 or -1 both select the transfer
        // page.
        if(status > 1 || status < 0) {
            status = 0;
        }

        viewPager.setCurrentItem(status);
    }

    /**
     * Replaces the title set in initViews.
     */
    public void setTitleText(final String titleText) {
        titleView.setText(titleText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtils.log("BaseFragmentActivity", "onWindowFocusChanged");
    }

    /**
     * Addresses are only set through these setters; nothing in this class fills them.
     */
    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }
}
