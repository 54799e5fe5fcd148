/*
 * Drives the form for sending a red packet: the user picks a coin, enters a total amount, a count
 * and an optional message, then confirms with a payment password. On start it fetches the user's
 * coin balances and the red-packet rule. The rule supplies the count limit and three limit strings
 * derived from the current coin's rate, which validateAmountInput passes to RedPacketUtil on every
 * edit of amount or count. The coin list is handed to CoinTypeListActivity, and its choice comes
 * back through onActivityResult into showCoinBalance and applyRedPacketRule. Sending runs
 * validateBeforeSend, the password dialog and createRedPacket; on success the form is reset, the
 * local balance reduced and SendRedPacketActivity opened with the share data.
 */
package com.belveria.wallet.activity.redpacket;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseShareActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.CoinBalanceSimpleDao;
import com.belveria.wallet.dao.CreateRedPacketDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RedPacketProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.locale.SupportedLocales;
import com.belveria.wallet.widget.dialog.PayPasswordDialog;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 红包 - 创建红包页面。
 */
public class RedPacketCreateActivity extends BaseShareActivity {

    private static final String TAG = "RedPacketCreateActivity";
    private LinearLayout coinTypeLayout;
    private LinearLayout hintLayout;
    private Button createButton;
    private TextView curBalanceText;
    private TextView coinTypeText;
    private TextView hintText;
    private EditText amountEdit;
    private EditText numEdit;
    private EditText contentEdit;
    private TextView validateTimeHintText;

    private ArrayList<CoinBalanceSimpleDao.CoinBalanceSimple> coinBalances;
    /**
     * Request codes that onActivityResult uses to tell the coin picker's result apart.
     */
    private int REQUEST_COIN_TYPE = 1000;
    private int REQUEST_SEND = 1001;
    private String curCoinName = "";
    private CoinBalanceSimpleDao.CoinBalanceSimple curCoinBalance;
    /**
     * Limit strings from RedPacketUtil for the current coin; they keep their initial value until a
     * rule and a coin are both known.
     */
    private String rateInfo = "";
    private String rateDesc = "";
    private String rateToken = "";
    /**
     * Count limit from the rule, 0 until a rule arrives.
     */
    private long numLimit = 0;
    private CoinBalanceSimpleDao.RedPacketRule redPacketRule;

    private boolean coinSelectedFlag = true;    // 选择币种标志


    @Override
    protected void initListeners() {
        super.initListeners();
        setContentView(R.layout.activity_red_packet_create);
        showBackButton(true);
        setTitleText(getString(R.string.red_packet));
        setRightText(getString(R.string.red_packet_history), R.color.black, 0, new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                startActivity(new Intent(getActivity(), RedPacketHistoryHomeActivity.class));
            }
        });

        coinTypeLayout = (LinearLayout) findViewById(R.id.coinTypeLl);
        hintLayout = (LinearLayout) findViewById(R.id.hintLl);
        createButton = (Button) findViewById(R.id.createRedPacketBtn);
        curBalanceText = (TextView) findViewById(R.id.curBalanceTv);
        coinTypeText = (TextView) findViewById(R.id.coinTypeTv);
        hintText = (TextView) findViewById(R.id.hintTv);
        amountEdit = (EditText) findViewById(R.id.amountEt);
        numEdit = (EditText) findViewById(R.id.numEt);
        contentEdit = (EditText) findViewById(R.id.contentEt);
        // Filters run in array order, so the content filter sees the text before it is capped at
        // 20 characters.
        contentEdit.setFilters(new InputFilter[] {contentFilter, new InputFilter.LengthFilter(20)});
        // Default hint; applyRedPacketRule replaces the prefix with the rule title when the rule
        // has one.
        contentEdit.setHint(getString(R.string.congradulate_for_money) + getString(R.string.hint_red_packet_content));
        validateTimeHintText = (TextView) findViewById(R.id.validateTimeHintTv);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        requestCoinBalances();
    }

    private void requestCoinBalances() {
        new RedPacketProto().getUserCoinInfo(new RedPacketProto.UserCoinInfoRequest(), new ProtoBase.ResultCallback<CoinBalanceSimpleDao>() {
            @Override
            public void onSuccess(CoinBalanceSimpleDao data) {
                // Only a full response updates the form; a failure changes nothing, so no coin is
                // chosen and the limits stay unset until the user picks from the list.
                if(data != null && data.result != null && data.result.coinBalances != null) {
                    coinBalances = data.result.coinBalances;
                    LogUtils.debug(TAG, "本地list至赋值成功");
                    // The default coin must be in place before the rule is applied, because
                    // applyRedPacketRule computes the limits from curCoinBalance's rate.
                    selectDefaultCoin(coinBalances);
                    applyRedPacketRule(data.result.appRedenvlpRule);
                }
            }

            @Override
            public void onFailure(String msg, CoinBalanceSimpleDao object) {

            }
        });
    }

    /**
     * 应用红包规则
     * @param redPacketRule
     */
    private void applyRedPacketRule(CoinBalanceSimpleDao.RedPacketRule redPacketRule) {
        // A null rule keeps the previous rule and limits; onActivityResult relies on this
        // fallback.
        if(redPacketRule ==  null) {
            return;
        }
        this.redPacketRule = redPacketRule;
        this.numLimit = redPacketRule.numLimit;
        // The limits need the coin's rateToRmb; without a coin the old values stay until a later
        // call has one.
        if(curCoinBalance != null) {
            rateToken = RedPacketUtil.calcMaxPacketCount(this.redPacketRule, curCoinBalance.rateToRmb);
            rateInfo = RedPacketUtil.calcMinPacketCount(this.redPacketRule, curCoinBalance.rateToRmb);
            rateDesc = RedPacketUtil.calcMaxPacketAmount(this.redPacketRule, curCoinBalance.rateToRmb);
        }
        showValidTimeHint(redPacketRule);

        if(this.redPacketRule != null && StringUtils.isNotBlank(this.redPacketRule.title)) {
            contentEdit.setHint(this.redPacketRule.title + getString(R.string.hint_red_packet_content));
        }
    }

    /**
     * 显示红包有效期提示
     * @param redPacketRule
     */
    private void showValidTimeHint(CoinBalanceSimpleDao.RedPacketRule redPacketRule) {
        if(redPacketRule != null && StringUtils.isNotBlank(redPacketRule.minuteLimit)) {
            int hours = 0;
            try {
                // minuteLimit is whole minutes and integer division floors it to hours, e.g. 90
                // gives 1 and 59 gives 0, which hides the hint. A non-numeric value leaves hours
                // at 0. A blank minuteLimit skips this block and leaves the hint's visibility as
                // it was.
                hours = Integer.valueOf(redPacketRule.minuteLimit)/60;
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
            if(hours > 0) {
                validateTimeHintText.setVisibility(View.VISIBLE);
                // English puts the hour count after the text; other locales put it before.
                if(SupportedLocales.isEnglish(getApplicationContext())) {
                    validateTimeHintText.setText(getString(R.string.red_packet_token_hint) + hours + " hours.");
                } else {
                    validateTimeHintText.setText(hours + getString(R.string.red_packet_token_hint));
                }
            } else {
                validateTimeHintText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择默认币种
     * @param coinBalances  已有资产列表
     */
    private void selectDefaultCoin(List<CoinBalanceSimpleDao.CoinBalanceSimple> coinBalances) {
        // Shows the first entry whose coin name passes the check and whose amount is set. If none
        // does, no coin is shown and curCoinBalance stays null.
        int length = coinBalances.size();
        for(int i = 0; i < length; i ++) {
            if(coinBalances.get(i) != null && coinBalances.get(i).coin.toLowerCase().equals("") && StringUtils.isNotBlank(coinBalances.get(i).amount)) {
                showCoinBalance(coinBalances.get(i));
                return;
            }
        }
    }

    /**
     * 发表内容编辑框输入过滤。
     */
    InputFilter contentFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("", Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Under the InputFilter contract, returning an empty string drops the newly typed text
            // when the pattern is found in it, and returning null accepts the text unchanged.
            Matcher matcher = pattern.matcher(source);
            if(matcher.find()) {
                return "";
            }
            return null;
        }
    };



    @Override
    protected void loadData() {
        super.loadData();
        coinTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCoinTypeList();
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password dialog opens only after every input check passes.
                if(validateBeforeSend()) {
                    confirmAndSend();
                }
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Extra decimal places are cut off. When the text changes, setText fires this
                // watcher again with the cut text, which now matches and is validated; the cursor
                // is moved to the end.
                String truncatedInput = StringUtils.truncateDecimals(s.toString()).trim();
                if(s.toString().trim() == null || s.toString().trim().equals(truncatedInput)) {
                    validateAmountInput();
                } else {
                    amountEdit.setText(truncatedInput);
                    amountEdit.setSelection(truncatedInput.length());
                }

            }
        });


        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A count change is checked together with the current amount, so the hint always
                // reflects both fields.
                validateAmountInput();
            }
        });
    }

    /**
     * 打开币种列表页面
     */
    private void openCoinTypeList() {
        Intent intent = new Intent(getActivity(), CoinTypeListActivity.class);
        // Passes the already-fetched list so the picker skips its own request. It is null if the
        // start-up fetch has not succeeded, and the picker then fetches by itself.
        intent.putExtra("coinBalance_simple_list", coinBalances);
        startActivityForResult(intent, REQUEST_COIN_TYPE);
    }

    /**
     * 发包前检查输入是否正确
     * @return  true as validate passed, false otherwise.
     */
    private boolean validateBeforeSend() {
        // Blank fields get their own prompts before RedPacketUtil checks the values.
        if(StringUtils.isBlank(amountEdit.getText().toString().trim())) {
            showHint(getString(R.string.please_input_red_packet_amount), true);
            return false;
        }
        if(StringUtils.isBlank(numEdit.getText().toString().trim())) {
            showHint(getString(R.string.please_input_red_packet_num), true);
            return false;
        }
        return validateAmountInput();
    }

    /**
     * 校验输入红包金额和个数
     * @return true as hint invisible, false otherwise.
     */
    private boolean validateAmountInput() {
        String amount = amountEdit.getText().toString().trim();
        String num = numEdit.getText().toString().trim();
        String amountStr = (curCoinBalance != null) ? curCoinBalance.amount : "";
        // The helper compares the input against the coin's balance, the count limit and the three
        // rule-derived limits.
        String errorStr = RedPacketUtil.validateRedPacketInput(getActivity(), rateInfo, rateDesc, rateToken, amountStr, numLimit, amount, num, curCoinName);
        // Only the helper's no-error result hides the hint and returns true; any other result,
        // null included, goes to showHint and blocks sending.
        if(errorStr != null && errorStr.equals("")) {
            showHint(errorStr, false);
            return true;
        } else {
            showHint(errorStr, true);
            return false;
        }
    }

    /**
     * 展示支付密码对话框，确认是否发送
     */
    private void confirmAndSend() {
        // The dialog shows the amount with the coin label currently displayed.
        String amount = amountEdit.getText().toString() + " " + coinTypeText.getText().toString();
        PayPasswordDialog.newInstance(getActivity(), amount, new PayPasswordDialog.PasswordListener() {
            @Override
            public void onPasswordComplete(String password, PayPasswordDialog dialog) {
                sendRedPacket(dialog ,password);
            }
        });
    }

    /**
     * 发送红包
     * @param dialog    交易密码对话框
     * @param password  交易密码
     */
    private void sendRedPacket(final PayPasswordDialog dialog, String password) {
        // Returns without a request, and without closing the dialog, when no coin with an id is
        // chosen or the password is blank.
        if(dialog == null || StringUtils.isBlank(password) || curCoinBalance == null || curCoinBalance.coinId == null) {
            return;
        }
        String amount = amountEdit.getText().toString();
        String num  = numEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // An empty message falls back to the rule title, the same text shown in the field's hint.
        if(StringUtils.isBlank(content) && redPacketRule != null && StringUtils.isNotBlank(redPacketRule.title)) {
            content = redPacketRule.title;
        }
        // Built now because resetForm clears amountEdit before the next screen is opened.
        final String shareContent = amount + " " + curCoinBalance.coin;
        showLoadingDialog();

        new RedPacketProto().createRedPacket(new RedPacketProto.CreateRedPacketRequest(curCoinBalance.coinId, amount, num, content, password), new ProtoBase.ResultCallback<CreateRedPacketDao>() {
            @Override
            public void onSuccess(CreateRedPacketDao data) {
                hideLoadingDialog();
                if(dialog != null) {
                    dialog.dismiss();
                }
                // Must run while amountEdit still holds the sent amount, since resetForm subtracts
                // that amount before clearing the field.
                resetForm();
                startActivityForResult(new Intent(getActivity(), SendRedPacketActivity.class)
                        .putExtra("content", shareContent)
                        .putExtra("red_packet_share_data", data.result), REQUEST_SEND);
            }

            @Override
            public void onFailure(String msg, CreateRedPacketDao object) {
                hideLoadingDialog();
                if(dialog != null) {
                    // On failure the dialog stays open and shows an error, so the password can be
                    // entered again.
                    dialog.showError("");
                }
                ToastUtils.showLongToast(getApplicationContext(), msg);

                if(object != null && object.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), object.code, object.result.url, object.result.desctxt);
                }

            }
        });
    }

    private void resetForm() {
        coinSelectedFlag = true;
        String amount = amountEdit.getText().toString().trim();
        // rateToken and the local balance are both lowered by the sent amount through
        // RedPacketUtil.subtractAmount, so the next validation works without a new fetch.
        rateToken = RedPacketUtil.subtractAmount(rateToken, amount);
        if(curCoinBalance != null && StringUtils.isNotBlank(curCoinBalance.amount)) {
            curCoinBalance.amount = RedPacketUtil.subtractAmount(curCoinBalance.amount, amount);
        }
        curBalanceText.setText(getString(R.string.cur_balance) + " " + curCoinBalance.amount + " " + curCoinBalance.coin);
        // Clearing the fields fires both watchers, which validate again with the empty input.
        numEdit.setText("");
        amountEdit.setText("");
    }


    /**
     * 显示提示信息
     * @param hintStr   提示信息内容
     * @param toVisible true as to be visible, false otherwise.
     */
    private void showHint(String hintStr, boolean toVisible) {
        // Blank text or toVisible false both hide the hint and show the divider line; the line is
        // hidden while a hint is shown.
        if(!StringUtils.isNotBlank(hintStr) || !toVisible) {
            hintLayout.setVisibility(View.GONE);
            setLineVisible(true);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            hintText.setText(hintStr);
            setLineVisible(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries an intent is handled; the picker sends one only when a row is
        // tapped.
        if(requestCode == REQUEST_COIN_TYPE && data != null) {
            LogUtils.debug(TAG, "REQUEST_TO_COIN_TYPE_LIST_PAGE");
            CoinBalanceSimpleDao.CoinBalanceSimple coinBalanceSimple = (CoinBalanceSimpleDao.CoinBalanceSimple) data.getSerializableExtra("coinBalance_simple");
            CoinBalanceSimpleDao.RedPacketRule redPacketRule = (CoinBalanceSimpleDao.RedPacketRule) data.getSerializableExtra("red_packet_rule");
            showCoinBalance(coinBalanceSimple);
            LogUtils.debug(TAG, new Gson().toJson(redPacketRule));
            // Without a rule from the picker, the current rule is applied again so the limits are
            // recomputed for the new coin's rate.
            applyRedPacketRule((redPacketRule == null) ? this.redPacketRule : redPacketRule);
        }
    }

    /**
     * 将用户选中的币种信息保存到内存并显示
     * @param coinBalanceSimple 用户当前选择的币种信息
     */
    private void showCoinBalance(CoinBalanceSimpleDao.CoinBalanceSimple coinBalanceSimple) {
        // Stored even when null, which clears the current coin.
        curCoinBalance = coinBalanceSimple;
        LogUtils.debug(TAG, "initBalanceView curCoinBalanceSimple——>" + new Gson().toJson(curCoinBalance));
        if(coinBalanceSimple != null && StringUtils.isNotBlank(coinBalanceSimple.coin)) {
            // Choosing a different coin clears amount and count, because they were entered for the
            // old coin; choosing the same coin again keeps them.
            if(!curCoinName.equals(coinBalanceSimple.coin)) {
                amountEdit.setText("");
                numEdit.setText("");
                curCoinName = coinBalanceSimple.coin;
                LogUtils.debug(TAG, "curCoinName进行赋值——>" + curCoinName);
                coinSelectedFlag = false;
            }
        }

        // The balance line needs both amount and coin. Otherwise it is cleared, and the coin label
        // keeps its previous text.
        if(coinBalanceSimple != null && !StringUtils.isBlank(coinBalanceSimple.amount) && !StringUtils.isBlank(coinBalanceSimple.coin)) {
            curBalanceText.setText(getString(R.string.cur_balance) + " " + coinBalanceSimple.amount + " " + coinBalanceSimple.coin);
            coinTypeText.setText(coinBalanceSimple.coin);
        } else {
            curBalanceText.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking starts here and ends in onPause, pairing each visible period of the
        // screen.
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
        MobclickAgent.onPause(this);
    }

}
