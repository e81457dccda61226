/*
 * Robolectric tests that open the screens reached from the home menu, working against the
 * simulated terminal and the test back-office server. Each test activates a new terminal with its
 * own activation code. Sales and reversals go through the terminal API and PosStateHelper, as the
 * payment flows make them. Screens are then opened from the menu and clicked by their visible
 * text, and the text of the dialog each action brings is checked. SimulatedTerminal.offline is
 * static, so it is reset before and after every test.
 */
package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.export.PCLIAE87;
import com.alnolix.pclservice.SimulatedTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import backoffice.BackOfficeServer;
import unnamed.AppPreferences;
import unnamed.AuthCredentials;
import unnamed.MailRequest;
import unnamed.PosStateHelper;
import unnamed.SettingsStore;
import unnamed.TransactionParams;

/** Cashier totals, history, merchant profile and find-my-POS, each opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class CashierHistoryTest {
    /**
     * Static so that each activation of this class gets a new number.
     */
    private static int activations;
    private PCLIAE87 terminal;
    private String termId;

    /** A terminal of its own (its own activation code), so the back-office holds only this test's sales. */
    @Before
    public void activate() throws Exception {
        Application app = TestRig.start();
        SimulatedTerminal.offline = false;
        SimulatedTerminal.declinePayments = false;
        // The first activation gives "ALNXH" followed by 1 padded to 15 digits:
        // "ALNXH000000000000001".
        String code = String.format(Locale.ROOT, "ALNXH%015d", ++activations);
        // Registered before configureTerminal, so the activation made with this code is accepted.
        BackOfficeServer.acceptCode(code);
        terminal = TestRig.configureTerminal(app, code);
        terminal.core.readData(); // closes the session other tests left open on the terminal
        termId = terminal.getMerchantInfo().id;
    }

    @After
    public void tearDown() {
        // Undoes the offline state that findMyPos sets, so later tests reach the terminal.
        SimulatedTerminal.offline = false;
    }

    /** A sale as the payment flow makes it: paid on the terminal, recorded (PayActivity), sent with its ticket (PayMail). */
    private void sell(double amount) {
        assertEquals(0, terminal.payAmount(amount).result);
        AppPreferences.amount = amount;
        // The last payment amount is stored as PayActivity stores it, so reverse() reads it back
        // for registerReversal.
        AppPreferences.setLastPaymentAmountFloat((float) amount);
        PosStateHelper.registerSale((float) AppPreferences.amount);
        assertEquals(0, terminal.sendMailRequest(mail(), credentials(), new TransactionParams()));
    }

    /** The reversal of the last sale as its flow makes it (RevReport, then PayMail). */
    private void reverse() {
        assertEquals(0, terminal.reverseTransaction().result);
        // Registers the amount of the last sell; after sell(10), sell(20) and reverse(), it
        // registers 20.
        PosStateHelper.registerReversal(AppPreferences.getLastPaymentAmountFloat());
        assertEquals(0, terminal.sendMailRequest(mail(), credentials(), new TransactionParams()));
    }

    private static MailRequest mail() {
        MailRequest mail = new MailRequest();
        mail.recipientEmail = "";
        mail.recipientMobile = "";
        return mail;
    }

    private static AuthCredentials credentials() {
        AuthCredentials credentials = new AuthCredentials();
        credentials.barcode = "";
        credentials.memo = "";
        return credentials;
    }

    /** Opens a screen from the home screen's menu, as the user does. */
    private static <T extends Activity> T fromMenu(int item, Class<T> type) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(item);
        // Takes the intent the home screen started; open then checks its target and builds that
        // screen.
        return open(type, TestRig.nextStarted(home, 5));
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails when the menu item started a screen other than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks the view of the screen that shows this text. */
    private static void click(Activity screen, int text) {
        View view = find(screen.getWindow().getDecorView(), screen.getString(text));
        // Fails when no view shows the text, or when performClick returns false because the view
        // has no click listener.
        assertTrue(screen.getString(text), view != null && view.performClick());
    }

    private static View find(View view, String text) {
        // contentEquals compares by characters, so a TextView holding a styled or editable
        // CharSequence still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // Depth-first in child order, returning the first match; a view that is not a ViewGroup
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Does the action, then waits for the dialog it brings (progress dialogs aside) and returns its texts. */
    private static String dialogAfter(Runnable action) throws Exception {
        // The dialog shown before the action is kept, so it is not mistaken for the action's
        // result.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        // ProgressDialog is an AlertDialog and appears first while work runs, so the wait goes
        // past it to the result dialog.
        TestRig.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message plus every text in the dialog's views, so an amount shown in any view can be
        // asserted.
        return shadowOf(dialog).getMessage() + "\n" + TestRig.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void totalsAfterTwoSalesAndOneReversal() throws Exception {
        sell(10.00);
        sell(20.00);
        reverse();
        CassiereSettings cashier = fromMenu(R.id.menu_cashier, CassiereSettings.class);
        NumberFormat euro = NumberFormat.getCurrencyInstance(Locale.ITALY);
        String local = dialogAfter(() -> click(cashier, R.string.cassiere_lt_button));
        // Local totals: 10 + 20 = 30 sold, 20 reversed, 10 net, each in the Italian currency
        // format.
        assertTrue(local, local.contains(euro.format(30)) && local.contains(euro.format(20)) && local.contains(euro.format(10)));

        // Host totals are net: 10 + 20 - 20 = 10, shown as " 10,0 " followed by the currency
        // string.
        String tenEuro = " 10,0 " + cashier.getString(R.string.eur);
        String host = dialogAfter(() -> click(cashier, R.string.cassiere_ht_button));
        assertTrue(host, host.startsWith(cashier.getString(R.string.totali_ricezione_successo_txt) + tenEuro));
        String close = dialogAfter(() -> click(cashier, R.string.cassiere_cc_button));
        assertTrue(close, close.startsWith(cashier.getString(R.string.close_day_success) + tenEuro));
        close = dialogAfter(() -> click(cashier, R.string.cassiere_cc_button));
        // The first close leaves nothing to total, so a second close reports 0,0.
        assertTrue(close, close.startsWith(cashier.getString(R.string.close_day_success) + " 0,0 "));
    }

    @Test
    public void historyListsEarlierSalesAndMailsAReceipt() throws Exception {
        sell(12.50);
        sell(30.00);
        HistoryHome home = fromMenu(R.id.menu_history, HistoryHome.class);
        home.category1Button.performClick();
        HistoryListActivity list = open(HistoryListActivity.class, TestRig.nextStarted(home, 5));
        TestRig.waitFor(() -> list.receiptList.getAdapter() != null, 10);
        assertEquals(2, list.receiptList.getAdapter().getCount());
        String totals = TestRig.texts(list.summaryList.getAdapter().getView(0, null, list.summaryList));
        // Row 0 sums both sales: type P, count 2, and 12,50 + 30,00 = 42,50 EUR.
        assertTrue(totals, totals.contains("P (2)") && totals.contains("42,50 EUR"));

        // Item 0 is the 12,50 sale, as the amount checked on the details screen shows.
        list.receiptList.performItemClick(null, 0, 0);
        HistoryDetailsActivity details = open(HistoryDetailsActivity.class, TestRig.nextStarted(list, 5));
        assertEquals("12,50", ((TextView) details.findViewById(R.id.txtview_amount_details_history)).getText().toString());
        // The address field starts filled from the terminal id.
        assertEquals("esercente." + termId + "@example.com", details.emailField.getText().toString());

        details.emailField.setText("not an address");
        // An address that is not valid brings the failure message rather than a send.
        String refused = dialogAfter(() -> click(details, R.string.btn_invia));
        assertTrue(refused, refused.startsWith(details.getString(R.string.termutils_se_dialog_nok_msg)));
        details.emailField.setText("cliente@example.com");
        String sent = dialogAfter(() -> click(details, R.string.btn_invia));
        assertTrue(sent, sent.startsWith(details.getString(R.string.termutils_se_dialog_ok_msg)));
        // The last mail the back-office recorded carries the address as data, along with the
        // terminal id.
        Map<String, String> mail = TestRig.backOffice.getMails().get(TestRig.backOffice.getMails().size() - 1);
        assertEquals("cliente@example.com", mail.get("data"));
        assertEquals(termId, mail.get("termId"));
    }

    @Test
    public void emptyHistoryShowsNoAlert() throws Exception {
        HistoryHome home = fromMenu(R.id.menu_history, HistoryHome.class);
        // The new terminal has no sales in this category, so the list loads empty.
        home.category3Button.performClick();
        HistoryListActivity list = open(HistoryListActivity.class, TestRig.nextStarted(home, 5));
        TestRig.waitFor(() -> !list.loadingDialog.isShowing(), 10);
        // The latest dialog is still the loading one, so no alert followed the empty result.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void merchantProfileSavedAndReadBack() throws Exception {
        MerchantProfile profile = fromMenu(R.id.menu_merchant_profile, MerchantProfile.class);
        profile.memoMailField.setText("memo@example.com");
        profile.facebookField.setText("fb.example/negozio");
        profile.twitterField.setText("@negozio");
        click(profile, R.string.btn_save);
        // Saving finishes the screen, and the values are then stored under "Facebook" and
        // "Twitter".
        assertTrue(profile.isFinishing());
        assertEquals("fb.example/negozio", SettingsStore.getInstance(profile).getString("Facebook"));
        assertEquals("@negozio", SettingsStore.getInstance(profile).getString("Twitter"));

        // A second opening reads the saved values back into the fields.
        MerchantProfile again = fromMenu(R.id.menu_merchant_profile, MerchantProfile.class);
        assertEquals("memo@example.com", again.memoMailField.getText().toString());
        assertEquals("fb.example/negozio", again.facebookField.getText().toString());
        assertEquals("@negozio", again.twitterField.getText().toString());
    }

    @Test
    public void findMyPos() throws Exception {
        Help_customer help = fromMenu(R.id.menu_help_customer, Help_customer.class);
        assertEquals("Alnolix", help.headerTitle.getText().toString());
        // The header subtitle shows this test's terminal id.
        assertEquals(termId, help.headerSubtitle.getText().toString());
        String found = dialogAfter(() -> help.findViewById(R.id.find_my_position).performClick());
        assertTrue(found, found.startsWith(help.getString(R.string.termutils_fm_dialog_ok_msg)));

        // With the terminal offline, find-my-POS reports that it is not connected.
        SimulatedTerminal.offline = true;
        String offline = dialogAfter(() -> help.findViewById(R.id.find_my_position).performClick());
        assertTrue(offline, offline.startsWith(help.getString(R.string.termutils_not_connected_msg)));
    }
}
