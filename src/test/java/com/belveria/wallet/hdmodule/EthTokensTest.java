/*
 * Tests the list where an ETH wallet picks its ERC-20 tokens, opened from the HD tab's add button
 * or built directly with a wallet_address extra. Each switch tap adds or removes an
 * EthContractEntity for the wallet in WalletStorage, which the contracts helper reads back. The
 * first test covers several steps: the three default tokens, a search by contract address, a
 * pull-to-refresh that repeats it, and clearing the search. The second checks that a contract
 * stored beforehand shows its switch as on.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.eth.EthCoinListActivity;
import com.belveria.wallet.hdmodule.http.data.WalletStorage;
import com.belveria.wallet.hdmodule.http.data.entity.EthContractEntity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalEthWalletEntity;
import com.belveria.wallet.hdmodule.home.HdWalletFragment;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 58: ERC-20 tokens added to an ETH wallet from the default list or by their contract. */
@RunWith(RobolectricTestRunner.class)
public class EthTokensTest {

    /**
     * A contract address outside the default list, reachable only by searching for it.
     */
    private static final String BR = "0x5c18a449e9b0c6e7d111667fef7503cb0c7f48a2";

    @Before
    public void setUp() {
        HdWallets.freshStart();
    }

    /** The token names the list shows. */
    private static List<String> names(Activity list) {
        // Keeps row order, so comparing with a List checks both which tokens show and their order.
        List<String> names = new ArrayList<>();
        for (View row : HdWallets.rows(list)) {
            names.add(((TextView) row.findViewById(R.id.coinNameTv)).getText().toString());
        }
        return names;
    }

    /**
     * Matches the shown name exactly and fails the test at once when no row matches, rather than
     * returning null.
     */
    private static View row(Activity list, String name) {
        for (View row : HdWallets.rows(list)) {
            if (name.equals(((TextView) row.findViewById(R.id.coinNameTv)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static int switchArt(Activity list, String name) {
        // Tells a switch's state by the resource its drawable was created from.
        return shadowOf(((ImageView) row(list, name).findViewById(R.id.switchIv)).getDrawable()).getCreatedFromResId();
    }

    /** The contracts the wallet holds, as the HD tab reads them. */
    private static List<String> contracts(LocalEthWalletEntity wallet) {
        List<String> contracts = new ArrayList<>();
        // The stored contract addresses for the wallet, in the order WalletStorage returns them.
        for (EthContractEntity contract : WalletStorage.getContractsByWalletAddress(wallet.getAddress())) {
            contracts.add(contract.contractadres);
        }
        return contracts;
    }

    @Test
    public void addsADefaultTokenAndOneFoundByItsContract() throws Exception {
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Tokens");
        HdWalletFragment hd = HdWalletTabTest.openHdTab();
        hd.getView().findViewById(R.id.addFavoriteIv).performClick();
        EthCoinListActivity list = AppTest.next(hd.getActivity(), EthCoinListActivity.class);
        // The default rows appear only after a wait, so the test waits for all three before
        // asserting.
        AppTest.waitUntil(() -> names(list).size() == 3);
        assertEquals(List.of("USDT", "EUSC", "PET"), names(list));
        assertEquals(EthWallets.USDT, ((TextView) row(list, "USDT").findViewById(R.id.contractAddressTv)).getText().toString());

        // One tap stores the contract right away and leaves RESULT_OK set on the list.
        row(list, "USDT").findViewById(R.id.switchIv).performClick();
        assertEquals(List.of(EthWallets.USDT), contracts(wallet));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // a token that isn't in the default list, by its contract
        EditText search = list.findViewById(R.id.searchGse).findViewById(R.id.contentEt);
        search.setText(BR);
        // The search runs on the keyboard's search action. Emptying the text later restores the
        // defaults with no action.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.waitUntil(() -> names(list).equals(List.of("BR")));
        // pulling down searches again
        PullToRefreshRecycler recycler = list.findViewById(R.id.pullRecycler);
        // Starts a pull-to-refresh. The wait ends when the swipe layout stops refreshing, and the
        // result must still be the one searched row.
        recycler.setRefreshing();
        AppTest.waitUntil(() -> !recycler.mSwipeRefreshLayout.isRefreshing());
        assertEquals(List.of("BR"), names(list));
        row(list, "BR").findViewById(R.id.switchIv).performClick();
        // With USDT switched on first and then BR, the stored contracts come back in that order.
        assertEquals(List.of(EthWallets.USDT, BR), contracts(wallet));

        // the emptied search brings back the default list, USDT switched on
        search.setText("");
        // Asserted straight after setText with no wait, so the default rows are back
        // synchronously.
        assertEquals(List.of("USDT", "EUSC", "PET"), names(list));
        // USDT's switch is already on, so this tap removes its contract and leaves only BR.
        row(list, "USDT").findViewById(R.id.switchIv).performClick();
        assertEquals(List.of(BR), contracts(wallet));
    }

    @Test
    public void marksTheTokensTheWalletHasAlready() {
        LocalEthWalletEntity wallet = EthWallets.createEthWallet("Tokens");
        EthContractEntity usdt = new EthContractEntity();
        usdt.contractadres = EthWallets.USDT;
        usdt.coinName = "USDT";
        usdt.walletAddress = wallet.getAddress();
        // The contract is stored before the list opens, so the list must read the wallet's saved
        // contracts to show USDT as on.
        WalletStorage.updateContract(usdt);

        EthCoinListActivity list = Robolectric.buildActivity(EthCoinListActivity.class,
                new Intent(HdWallets.app(), EthCoinListActivity.class).putExtra("wallet_address", wallet.getAddress()))
                .setup().get();
        AppTest.waitUntil(() -> names(list).size() == 3);
        assertEquals(R.mipmap.icon_switch_open, switchArt(list, "USDT"));
        assertEquals(R.mipmap.icon_switch_close, switchArt(list, "PET"));
    }
}
