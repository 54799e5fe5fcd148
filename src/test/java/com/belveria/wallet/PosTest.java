/*
 * Runs each pool screen end to end. A test makes an account, credits it EUSC, opens the deposit,
 * withdraw, record and pool screens through AppTest.openPage with JSON page descriptions, and
 * checks both the figures shown and the balance AppTest.balance reads back afterwards. openDeposit
 * is the shared entry point and asserts the deposit screen's starting state. The record screens
 * are driven with ContractFinanceTest's date and row helpers, and tearDown runs
 * ContractFinanceTest.end after every test.
 */
package com.belveria.wallet;

import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static com.belveria.wallet.AppTest.waitUntil;
import static com.belveria.wallet.ContractFinanceTest.pickToday;
import static com.belveria.wallet.ContractFinanceTest.row;
import static com.belveria.wallet.ContractFinanceTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belveria.wallet.activity.pos.FetchCoinActivity;
import com.belveria.wallet.activity.pos.POSSaveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 46: staking EUSC in the POS pool, taking it out, and the pool's records. */
@RunWith(RobolectricTestRunner.class)
public class PosTest {

    /**
     * Class-name prefix for the "page" field of the JSON that AppTest.openPage takes; each use
     * appends a simple activity name, such as POSSaveActivity, to form the full class name.
     */
    static final String PACKAGE = "com.belveria.wallet.activity.pos.";

    /**
     * JUnit runs this after each test, even one whose assertion failed, so ContractFinanceTest.end
     * is applied after every test in this class.
     */
    @After
    public void tearDown() {
        ContractFinanceTest.end();
    }

    /** The deposit screen as a page opens it with the pool's figures: 500 EUSC available, nothing pledged. */
    static Activity openDeposit() throws Exception {
        // The eusc, earnRate and pledgeNum fields carry the pool figures the deposit screen shows.
        // The asserts below check that eusc reached the available field and that submit starts
        // disabled until an amount is typed.
        Activity deposit = AppTest.openPage("{\"page\":\"" + PACKAGE + "POSSaveActivity\","
                + "\"eusc\":\"500\",\"earnRate\":\"0.0005\",\"pledgeNum\":\"0\"}");
        assertEquals("500", text(deposit, R.id.tv_can_use_eusc_num));
        assertFalse(deposit.findViewById(R.id.tv_submit).isEnabled());
        return deposit;
    }

    @Test
    public void eusIsStakedAndTakenOutAgainAndTheRecordsListBoth() throws Exception {
        // The account really holds 500 EUSC, matching the eusc figure openDeposit passes in, so
        // the later balance checks agree with what the screen showed.
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "EUSC", "500");
        Activity deposit = openDeposit();
        ((EditText) deposit.findViewById(R.id.et_save_amount)).setText("200");
        // The echo field follows the typed text without a submit. The earnings line below is
        // derived from the earnRate given in openDeposit: 200 × 0.0005 = 0.1.
        assertEquals("200", text(deposit, R.id.tv_save_amount));
        // 200 EUSC earn 0.05 % a day
        assertEquals("0.1 " + deposit.getString(R.string.util), text(deposit, R.id.tv_earnnings));
        deposit.findViewById(R.id.tv_submit).performClick();
        // The screen only finishes once the deposit has gone through, so isFinishing is the signal
        // to read the balance: 500 − 200 = 300.
        waitUntil(deposit::isFinishing);
        assertEquals("300", balance(phone, "EUSC"));

        // The withdraw page is given the pledged 200 as its amount, which it shows as the most
        // that can be taken out.
        Activity withdraw = AppTest.openPage("{\"page\":\"" + PACKAGE + "FetchCoinActivity\",\"amount\":\"200\"}");
        assertEquals("200", text(withdraw, R.id.tv_available_fetch));
        ((EditText) withdraw.findViewById(R.id.et_get_amount)).setText("50");
        withdraw.findViewById(R.id.tv_submit).performClick();
        waitUntil(withdraw::isFinishing);
        // Taking 50 back out leaves 300 + 50 = 350.
        assertEquals("350", balance(phone, "EUSC"));

        // the day's records, newest first; "In" keeps the deposit
        Activity records = AppTest.openPage("{\"page\":\"" + PACKAGE + "POSRecordActivity\"}");
        // Both record screens list one day's records; picking today makes them load the deposit
        // and withdrawal just made.
        pickToday(records, R.id.tv_pos_record_date);
        RecyclerView list = rows(records);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // With the list newest first, row 0 is the later withdrawal of 50 rather than the deposit.
        View taken = row(list, 0);
        assertEquals("50", text(taken, R.id.tv_amount));
        assertEquals(records.getString(R.string.pos_record_withdraw_success), text(taken, R.id.tv_action_type));
        // The "In" filter reloads the list, so the wait below is needed before reading the one
        // remaining row.
        records.findViewById(R.id.tv_pos_record_in).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("200", text(row(list, 0), R.id.tv_amount));

        // the other records screen lists them alike
        Activity deposits = AppTest.openPage("{\"page\":\"" + PACKAGE + "POSDepositActivity\"}");
        pickToday(deposits, R.id.tv_pos_record_date);
        // This records screen uses a ListView, so its count comes from getCount rather than
        // getItemCount.
        ListView rows = deposits.findViewById(R.id.ilv);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
    }

    @Test
    public void depositsUnderOneOrBeyondTheBalanceAndWithdrawalsBeyondThePledgeAreRefused() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "EUSC", "500");
        Activity deposit = openDeposit();
        EditText amount = deposit.findViewById(R.id.et_save_amount);
        // An amount below one is refused on the screen itself: the toast is read at once, with no
        // wait for a reply.
        amount.setText("0.5");
        deposit.findViewById(R.id.tv_submit).performClick();
        assertEquals("存入金额必须大于1", ShadowToast.getTextOfLatestToast());
        // more than is available: warned, and refused by the server
        amount.setText("600");
        // The warning shows as soon as the typed 600 exceeds the 500 available, before anything is
        // submitted.
        assertTrue(deposit.findViewById(R.id.tv_eusc_noenough).isShown());
        deposit.findViewById(R.id.tv_submit).performClick();
        // The server's refusal arrives asynchronously, hence the wait for its toast. The screen
        // stays open after it.
        waitUntil(() -> "Not enough EUSC".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(deposit.isFinishing());

        // An amount of 0 means nothing is pledged, so any withdrawal exceeds what the pool holds.
        Activity withdraw = AppTest.openPage("{\"page\":\"" + PACKAGE + "FetchCoinActivity\",\"amount\":\"0\"}");
        ((EditText) withdraw.findViewById(R.id.et_get_amount)).setText("10");
        withdraw.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> "Only 0 EUSC in the pool".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        // Neither refused request moved money, so the credited 500 is intact.
        assertEquals("500", balance(phone, "EUSC"));
    }

    @Test
    public void thePosScreenShowsThePoolFiguresAndHandsThemOnToItsScreens() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "EUSC", "500");
        Activity deposit = openDeposit();
        ((EditText) deposit.findViewById(R.id.et_save_amount)).setText("200");
        deposit.findViewById(R.id.tv_submit).performClick();
        waitUntil(deposit::isFinishing);

        // Unlike the screens opened with figures in their JSON, the pool screen loads its figures
        // itself, so the test waits until the pledged 200 appears before reading the rest.
        Activity pos = AppTest.openPage("{\"page\":\"" + PACKAGE + "POSActivity\"}");
        waitUntil(() -> text(pos, R.id.tv_pledge_num).equals("200"));
        assertEquals("300", text(pos, R.id.tv_available_num));
        // The total is available plus pledged: 300 + 200 = 500. The daily income is again 200 ×
        // 0.0005 = 0.1.
        assertEquals("500", text(pos, R.id.tv_total_num));
        // 200 EUSC earn 0.05 % a day
        assertEquals("0.1", text(pos, R.id.tv_days_income_account));
        pos.findViewById(R.id.tv_pos_putin).performClick();
        // The put-in button hands the available 300 on to the deposit screen it starts, and
        // take-out hands the pledged 200 to the withdraw screen.
        assertEquals("300", text(AppTest.startNext(POSSaveActivity.class), R.id.tv_can_use_eusc_num));
        pos.findViewById(R.id.tv_pos_take_out).performClick();
        assertEquals("200", text(AppTest.startNext(FetchCoinActivity.class), R.id.tv_available_fetch));
    }
}
