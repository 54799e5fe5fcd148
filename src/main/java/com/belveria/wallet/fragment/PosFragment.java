/*
 * Shows the user's POS asset figures and routes taps to the record, deposit, withdraw and rule
 * screens. onCreateView inflates the layout and runs resetLazyState, which looks up the views,
 * sizes the status-bar spacer and attaches this fragment as click listener. Each time the fragment
 * becomes visible it requests the asset data and writes it into the text views. It also caches the
 * figures that onClick later passes as extras to the deposit and withdraw screens, so until a
 * response succeeds those extras carry the fields' initial values.
 */
package com.belveria.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.pos.FetchCoinActivity;
import com.belveria.wallet.activity.pos.POSRecordActivity;
import com.belveria.wallet.activity.pos.POSSaveActivity;
import com.belveria.wallet.dao.AssetsEuscDao;
import com.belveria.wallet.proto.EuscCloudProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.fragment2.LazyFragment;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

/**
 * POS
 */
public class PosFragment extends LazyFragment implements View.OnClickListener {
    private LinearLayout statusBarSpace;

    private TextView checkRule;

    private TextView daysIncome;

    private TextView extractBalance;

    private TextView posPutIn;

    private TextView posTakeOut;

    private TextView totalNum;

    private TextView pledgeNum;

    private TextView availableNum;

    private TextView totalPeopleNum;

    private TextView platNum;

    private TextView posRecord;

    /**
     * Available-to-save figure from the latest asset response, sent to the deposit screen as the
     * "eusc" extra; empty until a response arrives.
     */
    private String saved = "";

    /**
     * Copied from the response without a blank check, so it can be null after a response and is
     * empty before one.
     */
    private String earnRate = "";

    /**
     * Withdrawable balance from the latest response, sent to the withdraw screen as the "amount"
     * extra.
     */
    private String amount = "";

    /**
     * Unlike the other cached figures it starts at "0", so the deposit screen gets "0" as the
     * "pledgeNum" extra even before any response.
     */
    private String pledgeAmount = "0";

    /**
     * findViews must run before bindClickListeners, since the listeners attach to views it
     * assigns; initData currently has no body.
     */
    protected void resetLazyState() {
        findViews();
        initData();
        bindClickListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_pos, container, false);
        resetLazyState();
        return rootView;
    }

    private void findViews() {
        statusBarSpace = rootView.findViewById(R.id.statusBarSpaceLl);
        checkRule = rootView.findViewById(R.id.checkRuleTv);
        daysIncome = rootView.findViewById(R.id.tv_days_income_account);
        extractBalance = rootView.findViewById(R.id.tv_extract_balance_account);
        posPutIn = rootView.findViewById(R.id.tv_pos_putin);
        posTakeOut = rootView.findViewById(R.id.tv_pos_take_out);

        totalNum = rootView.findViewById(R.id.tv_total_num);
        pledgeNum = rootView.findViewById(R.id.tv_pledge_num);
        availableNum = rootView.findViewById(R.id.tv_available_num);
        totalPeopleNum = rootView.findViewById(R.id.tv_total_people_num);
        platNum = rootView.findViewById(R.id.tv_plat_num);
        posRecord = rootView.findViewById(R.id.tv_pos_record);

        // Runs after the lookups because it needs statusBarSpace to be assigned.
        adjustStatusBarHeight();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("eusc----------------》onPause");
    }

    private void openUrl(String url) {
        // Blank URLs are ignored, and nothing starts when the fragment is not attached to an
        // activity.
        if (StringUtils.isBlank(url)) {
            return;
        }
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", url)
                    .putExtra("finish_current_page", true));
        }
    }

    private void initData() {
    }

    private void bindClickListeners() {
        checkRule.setOnClickListener(this);
        posRecord.setOnClickListener(this);
        posPutIn.setOnClickListener(this);
        posTakeOut.setOnClickListener(this);
    }


    private void adjustStatusBarHeight() {
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getAppContext());
        // When the reported height is 0 or less, the spacer keeps the height from the layout.
        if (statusBarHeight > 0) {
            // The cast requires the spacer's parent to be a LinearLayout; otherwise this throws
            // ClassCastException.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) statusBarSpace.getLayoutParams();
            p.height = statusBarHeight;
            statusBarSpace.setLayoutParams(p);
        }
    }

    @Override
    public void onClick(View view) {
        // These three buttons need a logged-in user; if the host is not a BaseFragmentActivity or
        // checkLogin returns false, the tap does nothing here.
        if (view.getId() == R.id.tv_pos_record || view.getId() == R.id.tv_pos_putin || view.getId() == R.id.tv_pos_take_out) {
            if (getActivity() instanceof BaseFragmentActivity) {
                if (((BaseFragmentActivity) getActivity()).checkLogin()) {
                    switch (view.getId()) {
                        case R.id.tv_pos_record:
                            startActivity(new Intent(getActivity(), POSRecordActivity.class));
                            break;
                        case R.id.tv_pos_putin:
                            Intent intent = new Intent(getActivity(), POSSaveActivity.class);
                            intent.putExtra("eusc", saved);
                            intent.putExtra("earnRate", earnRate);
                            intent.putExtra("pledgeNum", pledgeAmount);
                            startActivity(intent);
                            break;
                        case R.id.tv_pos_take_out:
                            Intent intent1 = new Intent(getActivity(), FetchCoinActivity.class);
                            intent1.putExtra("amount", amount);
                            startActivity(intent1);
                            break;
                    }
                }
            }
        } else if (view.getId() == R.id.checkRuleTv) {
            // The rule link opens only when the URL info is already cached; otherwise the tap
            // starts a fetch and opens nothing, so the user must tap again once it has loaded.
            if (TabMainActivity.assetsUrlResult != null) {
                openUrl(TabMainActivity.assetsUrlResult.ruleUrl);
            } else {
                TabMainActivity.fetchAssetsUrlInfo();
            }
        }
    }

    // Reloads the EUSC asset figures each time the fragment becomes visible.
    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // Only becoming visible triggers a reload; hiding the fragment does nothing.
        if (isVisible) {
            new EuscCloudProto().fetchAssetOfEusc(new ProtoBase.ResultCallback<AssetsEuscDao>() {

                @Override
                public void onSuccess(AssetsEuscDao result) {
                    // A null at any level leaves both the displayed figures and the cached extras
                    // unchanged.
                    if (result == null || result.result == null || result.result.result == null) {
                        return;
                    }
                    AssetsEuscDao.Result1 result1 = result.result.result;
                    // Each empty or null string is shown as "0"; for example, a null avAmount
                    // displays "0" and also sets amount to "0".
                    daysIncome.setText(TextUtils.isEmpty(result1.todayEarnnings) ? "0" : result1.todayEarnnings);
                    extractBalance.setText(amount = TextUtils.isEmpty(result1.avAmount) ? "0" : result1.avAmount);
                    availableNum.setText(saved = TextUtils.isEmpty(result1.avSave) ? "0" : result1.avSave);
                    totalNum.setText(TextUtils.isEmpty(result1.myTotalEusc) ? "0" : result1.myTotalEusc);
                    platNum.setText(TextUtils.isEmpty(result1.allAmount) ? "0" : result1.allAmount);
                    totalPeopleNum.setText(TextUtils.isEmpty(result1.peopleNum) ? "0" : result1.peopleNum);
                    pledgeNum.setText(pledgeAmount = TextUtils.isEmpty(result1.pledgeEusc) ? "0" : result1.pledgeEusc);
                    earnRate = result1.earnRate;
                }

                @Override
                public void onFailure(String error, AssetsEuscDao result) {
                    // On failure the error is only logged and the previous figures stay on screen.
                    LogUtils.log("t", "失败");
                }
            });
        }
    }

}
