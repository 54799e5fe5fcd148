/*
 * Robolectric tests of the address book cover four flows: adding a contact with a scanned address
 * and picking it, renaming a contact while replacing one address, deleting an address and then a
 * whole contact, and the add screen's input checks. Tests seed contacts with save, through the
 * app's own AddressBookProto request, and seed coins with loadCoins wherever the add screen's coin
 * sheet is used. They drive the list, add and detail screens, deliver results with receiveResult
 * as the system would, and check three places: the account's contactAddresses on the AppTest side,
 * the sets LitePalHelper keeps locally, and what the list shows. The row helpers walk up from the
 * first nameTv, so they read only the first contact shown.
 */
package com.belveria.wallet.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.SettingActivity;
import com.belveria.wallet.dao.AddressListDao;
import com.belveria.wallet.dao.CoinBalanceSimpleInfoListDao;
import com.belveria.wallet.dao.UserAddressSetInfo;
import com.belveria.wallet.dao.child.AddressInfo;
import com.belveria.wallet.dao.helper.CoinDataHelper;
import com.belveria.wallet.proto.AddressBookProto;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.widget.combineedittext.CombineEditText;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Job 47: the address book, reached from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Fixed addresses, one in ETH form and two in BTC form; NEW_BTC_ADDRESS is the scanned address
     * that replaces BTC_ADDRESS in the edit test.
     */
    private static final String ETH_ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";
    private static final String BTC_ADDRESS = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
    private static final String NEW_BTC_ADDRESS = "3J98t1WpEZ73CNmQviecrnyiWrnqRhWNLy";

    @Test
    public void addScannedAddressThenPickIt() throws Exception {
        String phone = AppTest.newAccount();
        // Coins are loaded first so that the add screen's coin sheet has entries to pick.
        loadCoins();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.gsi_address_book).performClick();
        AddressListActivity list = AppTest.next(settings, AddressListActivity.class);
        // A new account has no contacts, so the list's empty view must show before anything is
        // added.
        AppTest.waitUntil(() -> list.findViewById(R.id.emptyFl).isShown());

        list.findViewById(R.id.rightTv).performClick();
        // The add button starts the add screen for a result; the test builds that screen from the
        // same intent so that the result can be returned later.
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
        // Position 1 of the sheet is ETH here, as the coinName of the picked address shows at the
        // end of the test.
        pickCoin(add, 1);
        ((CombineEditText) add.findViewById(R.id.noteCet)).setContent("Alice");
        CombineEditText addressInput = add.findViewById(R.id.addressCet);
        // empty, the field's icon scans: the first tap gets the camera, the second scans
        grantCamera();
        addressInput.findViewById(R.id.leftIv).performClick();
        addressInput.findViewById(R.id.leftIv).performClick();
        // The scanner's result fills the address field with ETH_ADDRESS.
        scan(add, ETH_ADDRESS);
        assertEquals(ETH_ADDRESS, addressInput.getContent());
        add.findViewById(R.id.saveBtn).performClick();
        // Saving waits on the server's reply, so the test waits for the screen to finish before
        // checking both the server's book and the local set.
        AppTest.waitUntil(add::isFinishing);
        assertTrue(AppTest.account(phone).contactAddresses.contains(ETH_ADDRESS));
        assertEquals("Alice", LitePalHelper.getUserAddressSets().get(0).comment);

        // RESULT_OK with no data tells the list that something was added, and the list then
        // reloads.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        AppTest.waitUntil(() -> list.findViewById(R.id.contentTv) != null);
        TextView address = list.findViewById(R.id.contentTv);
        assertEquals(ETH_ADDRESS, address.getText().toString());
        ((View) address.getParent()).performClick();
        assertTrue(list.isFinishing());
        Bundle picked = shadowOf(list).getResultIntent().getBundleExtra("address_info_combine");
        assertEquals("Alice", picked.getString("NOTE"));
        assertEquals(ETH_ADDRESS, ((AddressInfo) picked.getSerializable("address_info")).address);
        assertEquals("ETH", ((AddressInfo) picked.getSerializable("address_info")).coinName);
    }

    @Test
    public void renameTheNoteAndScanANewAddress() throws Exception {
        String phone = AppTest.newAccount();
        // In every save here, coin id 2 goes with the ETH address and 1 with the BTC address.
        save("Bob", "2", ETH_ADDRESS);
        save("Bob", "1", BTC_ADDRESS);
        AddressListActivity list = openList("Bob");

        list.findViewById(R.id.editAddressIv).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddressDetailActivity detail = Robolectric.buildActivity(AddressDetailActivity.class, detailIntent).setup().get();
        ((CombineEditText) detail.findViewById(R.id.noteCet)).setContent("Bob Smith");
        ViewGroup rows = detail.findViewById(R.id.parentLl);
        // the note, then a row for each address
        assertEquals(3, rows.getChildCount());
        grantCamera();
        // Row 2 holds BTC_ADDRESS, the second address saved; as on the add screen, its icon is
        // tapped once for the permission and once to scan, and the scan replaces that address.
        rows.getChildAt(2).findViewById(R.id.rightIv).performClick();
        rows.getChildAt(2).findViewById(R.id.rightIv).performClick();
        scan(detail, NEW_BTC_ADDRESS);
        detail.findViewById(R.id.saveBtn).performClick();
        AppTest.waitUntil(detail::isFinishing);
        // On the server, the replaced address is gone and the new one sits beside the ETH address;
        // locally, one set remains, carrying the new note.
        assertTrue(AppTest.account(phone).contactAddresses.containsAll(Arrays.asList(ETH_ADDRESS, NEW_BTC_ADDRESS)));
        assertFalse(AppTest.account(phone).contactAddresses.contains(BTC_ADDRESS));
        assertEquals(Collections.singletonList("Bob Smith"),
                LitePalHelper.getUserAddressSets().stream().map(set -> set.comment).collect(Collectors.toList()));

        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, null);
        AppTest.waitUntil(() -> "Bob Smith".equals(text(list, R.id.nameTv)));
        // The list keeps the saved order, with the replacement in the old address's place.
        assertEquals(Arrays.asList(ETH_ADDRESS, NEW_BTC_ADDRESS), shownAddresses(list));
    }

    @Test
    public void deleteAnAddressThenTheWholeContact() throws Exception {
        String phone = AppTest.newAccount();
        save("Carol", "2", ETH_ADDRESS);
        save("Carol", "1", BTC_ADDRESS);
        AddressListActivity list = openList("Carol");

        addressRow(list, BTC_ADDRESS).performLongClick();
        // A long press only asks; nothing is deleted until the dialog's confirm button is tapped.
        confirm();
        AppTest.waitUntil(() -> shownAddresses(list).size() == 1);
        assertEquals(Collections.singleton(ETH_ADDRESS), AppTest.account(phone).contactAddresses);
        // The local set stays but holds a single address after the delete.
        assertEquals(1, LitePalHelper.getUserAddressSets().get(0).addressInfoList.size());

        // a long press on the contact's row deletes the contact
        contactRow(list).performLongClick();
        confirm();
        // With no contact left, no nameTv exists, so text would return null and contactRow would
        // find no row.
        AppTest.waitUntil(() -> list.findViewById(R.id.nameTv) == null);
        assertTrue(AppTest.account(phone).contactAddresses.isEmpty());
        assertTrue(LitePalHelper.getUserAddressSets().isEmpty());
    }

    @Test
    public void theContactLeftAfterADeleteIsTheOneItsEditOpens() throws Exception {
        AppTest.newAccount();
        save("Ann", "2", ETH_ADDRESS);
        save("Bob", "1", BTC_ADDRESS);
        AddressListActivity list = openList("Ann");
        // contactRow takes the first contact shown, which is Ann's, since openList waited for Ann
        // to appear there.
        contactRow(list).performLongClick();
        confirm();
        AppTest.waitUntil(() -> "Bob".equals(text(list, R.id.nameTv)));

        list.findViewById(R.id.editAddressIv).performClick();
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        // The edit button must pass the remaining contact, Bob, under "address_set", and not the
        // deleted one.
        assertEquals("Bob", ((UserAddressSetInfo) detail.getBundleExtra("address_set").getSerializable("address_set")).comment);
    }

    @Test
    public void addRefusesABlankNoteABadAddressAndADuplicate() throws Exception {
        String phone = AppTest.newAccount();
        loadCoins();
        save("Dave", "2", ETH_ADDRESS);
        // "add address" on Dave's row keeps the note as it is
        AddressListActivity list = openList("Dave");
        list.findViewById(R.id.addAddressTv).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, addIntent).setup().get();
        CombineEditText note = add.findViewById(R.id.noteCet);
        CombineEditText address = add.findViewById(R.id.addressCet);
        assertEquals("Dave", note.getContent());
        // Adding to an existing contact fills in its note and disables the note field.
        assertFalse(note.getEditText().isEnabled());

        address.setContent("not an address");
        add.findViewById(R.id.saveBtn).performClick();
        // A malformed address is rejected on the screen, so the toast is read without waiting for
        // any reply.
        assertEquals(add.getString(R.string.check_input_cuz_transfer_address_err), ShadowToast.getTextOfLatestToast());

        // the first coin (BTC) is chosen; Dave already has this ETH address, under ETH
        pickCoin(add, 1);
        address.setContent(ETH_ADDRESS);
        add.findViewById(R.id.saveBtn).performClick();
        // The duplicate is refused by the server's reply, which arrives asynchronously, so the
        // test waits for the toast; the screen must then stay open.
        AppTest.waitUntil(() -> "This contact already has this address".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // setContent still empties the disabled field, which exercises the blank-note check; that
        // check is also local, with an immediate toast.
        note.setContent("");
        add.findViewById(R.id.saveBtn).performClick();
        assertEquals(add.getString(R.string.note_not_null), ShadowToast.getTextOfLatestToast());
        // None of the three attempts added anything: Dave's single address is the only one in the
        // book.
        assertEquals(Collections.singleton(ETH_ADDRESS), AppTest.account(phone).contactAddresses);
    }

    /** Saves an address in the signed-in account's book through the app's request. */
    private static void save(String note, String coinId, String address) {
        // The request takes the address, the coin id and the note; the reply is ignored.
        AppTest.<AddressListDao>reply(callback -> new AddressBookProto().createContactAddress(
                new AddressBookProto.CreateContactAddressRequest(address, coinId, note), callback));
    }

    /** Opens the address book as the settings screen does and waits for the contact's row. */
    private static AddressListActivity openList(String note) {
        // The list is built from a plain intent, as the settings screen would start it, and not by
        // tapping settings.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
        AppTest.waitUntil(() -> note.equals(text(list, R.id.nameTv)));
        return list;
    }

    private static String text(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        // Returns null while the view does not exist, so the tests can wait on a row that has not
        // yet been drawn.
        return view == null ? null : view.getText().toString();
    }

    /** The addresses the list shows, in order. */
    private static List<String> shownAddresses(Activity list) {
        List<String> addresses = new ArrayList<>();
        ViewGroup row = contactRow(list);
        // Starts at child 1 because child 0 is the note's line; returns an empty list when no
        // contact row exists.
        for (int i = 1; row != null && i < row.getChildCount(); i++) {
            addresses.add(((TextView) row.getChildAt(i).findViewById(R.id.contentTv)).getText().toString());
        }
        return addresses;
    }

    private static View addressRow(Activity list, String address) {
        ViewGroup row = contactRow(list);
        // Unlike shownAddresses, this helper needs a contact row to be shown, and it fails the
        // test when no line shows the address.
        for (int i = 1; i < row.getChildCount(); i++) {
            if (address.equals(((TextView) row.getChildAt(i).findViewById(R.id.contentTv)).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + address);
    }

    /** The list's (first) contact row: the note's line, then a line for each address. */
    private static ViewGroup contactRow(Activity list) {
        View name = list.findViewById(R.id.nameTv);
        // The row is two parents above nameTv; the result is null when no contact is shown.
        return name == null ? null : (ViewGroup) name.getParent().getParent();
    }

    /** Picks the coin at this position of the add screen's coin sheet. */
    private static void pickCoin(Activity add, int position) {
        add.findViewById(R.id.coinGsi).performClick();
        ViewGroup coins = ShadowDialog.getLatestDialog().findViewById(R.id.contentIlv);
        // The sheet fills its entries after it opens, so the test waits until the entry at this
        // position exists.
        AppTest.waitUntil(() -> coins.getChildCount() > position);
        coins.getChildAt(position).performClick();
    }

    /** Taps the confirm button of the dialog shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test clearly if no dialog was shown, rather than with a null dereference.
        assertNotNull(dialog);
        dialog.findViewById(R.id.bt_permision_ok).performClick();
    }

    private static void grantCamera() {
        // Storage permissions are granted along with the camera, since a scan is expected to need
        // all three.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The coins the app keeps locally, fetched as the transfer screen does. */
    private static void loadCoins() {
        CoinBalanceSimpleInfoListDao coins = AppTest.reply(callback -> new WalletProto().queryCoinBalanceInfo(
                new WalletProto.CoinBalanceInfoRequest(""), callback));
        // The fetched list is stored locally, where the add screen's coin sheet reads it.
        CoinDataHelper.saveSimpleCoinInfoListToLocal(coins.result.list);
    }

    /** Runs the scanner the screen started, with the text the scan decodes, and hands back its result. */
    private static void scan(Activity screen, String text) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is started from the screen's own request with SCANNED_TEXT added, so it
        // finishes with that text.
        Intent intent = new Intent(started.intent).putExtra(CaptureActivity.SCANNED_TEXT, text);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The scanner's result code and intent go to the screen's onActivityResult under the
        // request it started.
        shadowOf(screen).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }
}
