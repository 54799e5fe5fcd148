/*
 * Drives a custom finance column end to end through the screens under Robolectric. buyFixed
 * credits 1000 USDT, buys 100 USDT of the column's second product, and leaves the holdings screen
 * as the next started activity, where each test continues. The first test moves the clock two
 * days, withdraws the whole holding, and checks the penalty, the balance, the product's record and
 * the column's profit list. The second test checks what the withdrawal screen refuses. Screens are
 * reached through AppTest.started, so each step depends on the click before it having started its
 * screen.
 */
package com.belveria.wallet;

import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static com.belveria.wallet.AppTest.waitUntil;
import static com.belveria.wallet.ContractFinanceTest.DAY;
import static com.belveria.wallet.ContractFinanceTest.accept;
import static com.belveria.wallet.ContractFinanceTest.agreement;
import static com.belveria.wallet.ContractFinanceTest.enter;
import static com.belveria.wallet.ContractFinanceTest.later;
import static com.belveria.wallet.ContractFinanceTest.pickToday;
import static com.belveria.wallet.ContractFinanceTest.products;
import static com.belveria.wallet.ContractFinanceTest.row;
import static com.belveria.wallet.ContractFinanceTest.rows;
import static com.belveria.wallet.ContractFinanceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.belveria.wallet.activity.finance.custom.CustomFinanceAssetListActivity;
import com.belveria.wallet.activity.finance.custom.CustomFinanceRechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 44: a custom (interval) finance column: buy, hold, withdraw and the records. */
@RunWith(RobolectricTestRunner.class)
public class CustomFinanceTest {

    /**
     * Page descriptor for AppTest.openPage: the column screen's class, the column id 201 and its
     * coin and name.
     */
    static final String COLUMN = "{\"page\":\"com.belveria.wallet.activity.finance.custom.CustomFinanceActivity\","
            + "\"id\":\"201\",\"coin_name\":\"USDT\",\"project_name\":\"USDT savings\"}";

    /**
     * Runs the end step shared with ContractFinanceTest after each test, as the other finance
     * tests do.
     */
    @After
    public void tearDown() {
        ContractFinanceTest.end();
    }

    /** Opens the USDT column, accepts its agreement and buys 100 USDT of the 7-day product, which opens the holdings. */
    static void buyFixed(String phone) throws Exception {
        AppTest.credit(phone, "USDT", "1000");
        Activity column = AppTest.openPage(COLUMN);
        ListView list = products(column);
        // The column lists two products, and row 1 is the one bought, so the count is checked
        // before the tap.
        assertEquals(2, list.getAdapter().getCount());
        // The agreement is accepted before any product row is tapped.
        accept(agreement());
        tapRow(list, 1);
        Activity purchase = AppTest.started();
        assertTrue(purchase instanceof CustomFinanceRechargeActivity);
        // Waits for the purchase screen to show the credited 1000 USDT before the amount is
        // entered.
        waitUntil(() -> text(purchase, R.id.balanceTv).equals("1000 USDT"));
        enter(purchase, "100");
        purchase.findViewById(R.id.submitBtn).performClick();
        waitUntil(purchase::isFinishing);
        // 1000 credited less the 100 bought leaves 900.
        assertEquals("900", balance(phone, "USDT"));
    }

    @Test
    public void aCustomColumnBuysAHoldingThatIsWithdrawnWholeWithItsPenalty() throws Exception {
        String phone = AppTest.newAccount();
        buyFixed(phone);
        // Two days pass before the holdings are read, so the holding has earned 2 × 100 × 0.04 % =
        // 0.08 and its term is not yet over.
        later(2 * DAY);
        Activity holdings = AppTest.started();
        assertTrue(holdings instanceof CustomFinanceAssetListActivity);
        View holding = row(rows(holdings), 0);
        assertEquals("USDT 7-day fixed", text(holding, R.id.projectNameTv));
        holding.findViewById(R.id.submitBtn).performClick();
        Activity withdraw = AppTest.started();
        // The withdrawal screen's balance is the holding's 100 USDT, not the account's 900.
        waitUntil(() -> text(withdraw, R.id.balanceTv).equals("100 USDT"));

        // the whole amount of a fixed term not yet over costs a penalty, shown and confirmed first
        withdraw.findViewById(R.id.wholeSelectTv).performClick();
        // two days at 0.04 % a day earned 0.08; the penalty is 100 × (0.5 % + 2 × 0.02 %)
        assertEquals("0.54 USDT", text(withdraw, R.id.breakContractTv));
        withdraw.findViewById(R.id.submitBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The withdrawal goes through only after the confirm dialog's OK button is pressed.
        confirm.findViewById(R.id.bt_permision_ok).performClick();
        waitUntil(withdraw::isFinishing);
        // 100.08 less the penalty and the fee of 1 USDT
        assertEquals("998.54", balance(phone, "USDT"));

        // the withdrawal is in the product's records; the column's profit lists the day's earning
        withdraw.findViewById(R.id.rightTv).performClick();
        // The record holds 100.08 − 0.54 = 99.54. The further 1 USDT fee gives the balance 900 +
        // 99.54 − 1 = 998.54.
        assertEquals("99.54", text(row(rows(AppTest.started()), 0), R.id.amountTv));
        Activity column = AppTest.openPage(COLUMN);
        products(column);
        column.findViewById(R.id.totalProfitLl).performClick();
        Activity profits = AppTest.started();
        // With today picked, one day's earning is listed: 100 × 0.04 % = 0.04. The total line
        // shows the same figure.
        pickToday(profits, R.id.dateTimeSelectTv);
        assertEquals("0.04", text(row(rows(profits), 0), R.id.amountTv));
        assertEquals(profits.getString(R.string.total_profit) + ": 0.04 USDT", text(profits, R.id.profitTv));
    }

    @Test
    public void aWithdrawalNeedsAChosenKindAndRefusesAnEmptyProfit() throws Exception {
        String phone = AppTest.newAccount();
        buyFixed(phone);
        View holding = row(rows(AppTest.started()), 0);
        holding.findViewById(R.id.submitBtn).performClick();
        Activity withdraw = AppTest.started();
        waitUntil(() -> text(withdraw, R.id.balanceTv).equals("100 USDT"));
        // Submitting before a kind (whole or profit) is chosen only shows the hint toast.
        withdraw.findViewById(R.id.submitBtn).performClick();
        assertEquals(withdraw.getString(R.string.select_type_hint), ShadowToast.getTextOfLatestToast());
        // nothing earned yet: the profit is 0
        withdraw.findViewById(R.id.profitSelectTv).performClick();
        withdraw.findViewById(R.id.submitBtn).performClick();
        assertEquals(withdraw.getString(R.string.not_sufficient_funds), ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and the 900 balance is unchanged.
        assertFalse(withdraw.isFinishing());
        assertEquals("900", balance(phone, "USDT"));
    }
}
