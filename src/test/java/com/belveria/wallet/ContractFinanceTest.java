package com.belveria.wallet;

import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static com.belveria.wallet.AppTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belveria.wallet.activity.finance.contract.ContractFinanceActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceAssetListActivity;
import com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity;
import com.belveria.wallet.utils.jsbridge.JsPageRouter;
import com.belveria.wallet.widget.combineedittext.CombineEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.StandIn;
import stubs.server.State;

/** Jobs 40-43: a contract-finance column, buying and reinvesting, holdings and withdrawal, records. */
@RunWith(RobolectricTestRunner.class)
public class ContractFinanceTest {

    @After
    public void tearDown() {
        ContractFinanceTest.end();
    }

    static final long DAY = 24L * 60 * 60 * 1000;

    /** How far the running test moved the stand-in's clock; it is moved back when the test ends. */
    private static long advanced;

    /** Moves the stand-in's clock forward, until the test ends. */
    static void later(long millis) {
        StandIn.advanceClock(millis);
        advanced += millis;
    }

    /** Ends a test: signs the app out and sets the stand-in's clock back, for the tests that follow. */
    static void end() {
        AppTest.signOut();
        StandIn.advanceClock(-advanced);
        advanced = 0;
    }

    static final String COLUMN = "{\"page\":\"com.belveria.wallet.activity.finance.contract.ContractFinanceActivity\","
            + "\"id\":\"97\",\"coin_name\":\"PET\",\"project_name\":\"PET finance\"}";

    /** The product rows a column page shows, once they arrived. */
    static ListView products(Activity column) {
        ListView list = column.findViewById(R.id.productImLv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.parentCv).performClick();
    }

    /** The column agreement dialog that shows, or null. */
    static Dialog agreement() {
        return AppTest.shownDialog(R.id.selectLl);
    }

    /** Ticks and submits the column's agreement dialog. */
    static void accept(Dialog agreement) {
        agreement.findViewById(R.id.selectLl).performClick();
        agreement.findViewById(R.id.bt_permision_ok).performClick();
        waitUntil(() -> !agreement.isShowing());
    }

    /** The rows of a BaseListActivity screen once at least one arrived, each bound as the list binds it. */
    static RecyclerView rows(Activity screen) {
        RecyclerView list = AppTest.find(screen.findViewById(R.id.pullRecycler), RecyclerView.class);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Picks the stand-in's present day in the date picker that a tap on the view opens. */
    static void pickToday(Activity screen, int dateViewId) {
        screen.findViewById(dateViewId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(State.millis());
        View panel = picker.getWindow().getDecorView();
        List<NumberPicker> wheels = all(panel, NumberPicker.class);
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        // the bar over the wheels holds Cancel, then Confirm
        all(panel, TextView.class).get(1).performClick();
    }

    /** The views of a type under a view, in layout order. */
    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    static void enter(Activity screen, String amount) {
        ((CombineEditText) screen.findViewById(R.id.amountCet)).getEditText().setText(amount);
    }

    /** Opens the PET column, accepts its agreement when asked and taps a product; returns its purchase screen once loaded. */
    static Activity purchase(int row) throws Exception {
        Activity column = AppTest.openPage(COLUMN);
        ListView list = products(column);
        Dialog agreement = agreement();
        if (agreement != null) {
            accept(agreement);
        }
        tapRow(list, row);
        Activity purchase = AppTest.started();
        waitUntil(() -> text(purchase, R.id.balanceTv).contains("PET"));
        return purchase;
    }

    /** Buys the column's flexible product for this many USD on its purchase screen, which closes; returns that screen. */
    static Activity buyFlexible(String usd) throws Exception {
        Activity purchase = purchase(0);
        enter(purchase, usd);
        purchase.findViewById(R.id.submitBtn).performClick();
        waitUntil(purchase::isFinishing);
        return purchase;
    }

    @Test
    public void aColumnOpenedByAPageListsItsProductsAndTakesTheAgreementOnce() throws Exception {
        AppTest.newAccount();
        Activity column = AppTest.openPage(COLUMN);
        assertTrue(column instanceof ContractFinanceActivity);
        ListView list = products(column);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("PET finance", ((TextView) column.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("0", ((TextView) column.findViewById(R.id.totalAssetsTv)).getText().toString());

        // the column's agreement comes first; it is accepted once ticked
        Dialog agreement = agreement();
        agreement.findViewById(R.id.bt_permision_ok).performClick();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.selectLl).performClick();
        agreement.findViewById(R.id.bt_permision_ok).performClick();
        waitUntil(() -> !agreement.isShowing());

        // a product row opens its purchase
        tapRow(list, 0);
        Activity purchase = AppTest.started();
        assertTrue(purchase instanceof ContractFinanceRechargeActivity);
        assertEquals("9701", purchase.getIntent().getStringExtra("id"));

        // the column opened again asks no more
        JsPageRouter.openLocalPage(column, COLUMN);
        products(AppTest.started());
        assertNull(agreement());
    }

    @Test
    public void buyingAProductTakesTheCoinsAndOpensTheHoldings() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "PET", "1000");
        Activity purchase = purchase(0);
        // 1000 PET at 0.10 USD each
        assertEquals("1000 PET≈100 USD", text(purchase, R.id.balanceTv));
        enter(purchase, "50");
        purchase.findViewById(R.id.submitBtn).performClick();
        waitUntil(purchase::isFinishing);
        assertEquals("500", balance(phone, "PET"));
        Activity holdings = AppTest.started();
        assertTrue(holdings instanceof ContractFinanceAssetListActivity);
        View holding = row(rows(holdings), 0);
        assertEquals("PET flexible", text(holding, R.id.projectNameTv));
        assertEquals("50 USD", text(holding, R.id.amountTv));
    }

    @Test
    public void aPageReinvestsTheProfitOfTheColumn() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "PET", "100000");
        buyFlexible("10000");
        // two days at 0.05 % a day earn 10 USD, which a page offers to put back in
        later(2 * DAY);
        Activity reinvest = AppTest.openPage("{\"page\":\"com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity\","
                + "\"id\":\"9701\",\"coin_name\":\"PET\",\"redelivery_amount\":\"10\"}");
        waitUntil(() -> text(reinvest, R.id.balanceTv).equals("100 PET≈10 USD"));
        enter(reinvest, "10");
        reinvest.findViewById(R.id.submitBtn).performClick();
        waitUntil(reinvest::isFinishing);
        // no coins move; the column now holds 10010 USD and its profit is spent
        assertEquals("0", balance(phone, "PET"));
        Activity column = AppTest.openPage(COLUMN);
        waitUntil(() -> text(column, R.id.totalAssetsTv).equals("10010"));
    }

    @Test
    public void holdingsWithdrawTheirProfitToTheBalance() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "PET", "10000");
        buyFlexible("1000");
        later(3 * DAY);
        Activity holdings = AppTest.started();
        View holding = row(rows(holdings), 0);
        // 1000 USD earn 0.5 USD a day
        assertEquals("1.5", text(holding, R.id.profitTv));
        holding.findViewById(R.id.submitBtn).performClick();
        Activity withdraw = AppTest.started();
        waitUntil(() -> text(withdraw, R.id.exchangeShowTv).equals("15.0000 PET"));
        withdraw.findViewById(R.id.submitBtn).performClick();
        waitUntil(withdraw::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());
        // 1.5 USD are 15 PET
        assertEquals("15", balance(phone, "PET"));
    }

    @Test
    public void recordsListTheDepositsAndTheDaysProfit() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "PET", "10000");
        Activity purchase = buyFlexible("1000");
        // the purchase screen's "record" button lists the deposits
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        purchase.findViewById(R.id.rightTv).performClick();
        Activity deposits = AppTest.started();
        View deposit = row(rows(deposits), 0);
        assertEquals("PET flexible", text(deposit, R.id.typeTv));
        assertEquals("1000", text(deposit, R.id.amountTv));

        // the column's total profit lists today's profit
        later(DAY);
        Activity column = AppTest.openPage(COLUMN);
        products(column);
        column.findViewById(R.id.totalProfitLl).performClick();
        Activity profits = AppTest.started();
        pickToday(profits, R.id.dateTimeSelectTv);
        View profit = row(rows(profits), 0);
        assertEquals("0.5", text(profit, R.id.amountTv));
        assertTrue(((TextView) profits.findViewById(R.id.profitTv)).getText().toString().endsWith(": 0.5 USD"));
    }

    @Test
    public void aPurchaseOutsideTheBalanceOrTheLimitsIsRefusedBeforeItIsSent() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "PET", "500");
        Activity purchase = purchase(0);
        // 500 PET are worth 50 USD
        enter(purchase, "100");
        purchase.findViewById(R.id.submitBtn).performClick();
        assertEquals(purchase.getString(R.string.transfer_amount_no_bigger_than_balance), ShadowToast.getTextOfLatestToast());
        enter(purchase, "5");
        purchase.findViewById(R.id.submitBtn).performClick();
        assertEquals(purchase.getString(R.string.no_litter_than) + "10.0", ShadowToast.getTextOfLatestToast());
        AppTest.waitUntil(() -> true);
        assertFalse(purchase.isFinishing());
        assertEquals("500", balance(phone, "PET"));

        // a fixed-term product takes its one amount only
        purchase.finish();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity fixed = purchase(1);
        EditText amount = ((CombineEditText) fixed.findViewById(R.id.amountCet)).getEditText();
        assertEquals("100", amount.getText().toString());
        assertFalse(amount.isEnabled());
    }

    @Test
    public void aReinvestmentBeyondTheProfitShowsTheServersRefusal() throws Exception {
        AppTest.newAccount();
        Activity reinvest = AppTest.openPage("{\"page\":\"com.belveria.wallet.activity.finance.contract.ContractFinanceRechargeActivity\","
                + "\"id\":\"9701\",\"coin_name\":\"PET\",\"redelivery_amount\":\"10\"}");
        waitUntil(() -> text(reinvest, R.id.balanceTv).contains("PET"));
        enter(reinvest, "10");
        reinvest.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> "Only 0 of profit can be reinvested".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reinvest.isFinishing());
    }
}
