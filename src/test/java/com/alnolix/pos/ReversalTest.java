/*
 * Exercises the reversal flow that another app asks for, the last-payment screen, and recovery of
 * a sale left unsent, all under Robolectric against the configured terminal and its core. sell
 * makes a sale directly on the terminal and either closes it with a mail request, as PayMail does,
 * or leaves it open. Screens are then built one by one from the intents their parents started, and
 * results are relayed back innermost first. The reversal path opens PayActivity with the reversal
 * action, types a PIN made of the last two characters of the merchant id, confirms on RevReport,
 * and ends through RevTransactionResult, PayMail and RevResult.
 */
package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnolix.core.Core;
import com.alnolix.export.PCLIAE87;
import com.alnolix.pclservice.SimulatedTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import unnamed.AuthCredentials;
import unnamed.MailRequest;
import unnamed.PayReturnData;
import unnamed.ReversalResult;
import unnamed.TransactionParams;

/** Reversal asked by another app, last payment info, recovery of a transaction left open. */
@RunWith(RobolectricTestRunner.class)
public class ReversalTest {
    private Application app;
    private PCLIAE87 terminal;
    /**
     * The terminal's core, used to read back the last transaction, the term id and the reversal
     * itself.
     */
    private Core core;

    @Before
    public void configure() throws Exception {
        app = TestRig.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        terminal = TestRig.configureTerminal(app);
        core = terminal.core;
    }

    @After
    public void restoreTerminal() {
        // Only the offline flag is reset here, and no test in this class sets it.
        SimulatedTerminal.offline = false;
    }

    /** A sale on the terminal; closed sends it to the back-office as PayMail does. */
    private PayReturnData sell(double amount, boolean close) {
        PayReturnData paid = terminal.payAmount(amount);
        // Every sale must succeed with 0 before the flow under test starts.
        assertEquals(0, paid.result);
        if (close) {
            // Closing sends an empty recipient, an empty barcode and memo and default params.
            // sendMailRequest must return 0, and the sale is then recorded in the back-office.
            MailRequest mail = new MailRequest();
            mail.recipientEmail = "";
            mail.recipientMobile = "";
            AuthCredentials credentials = new AuthCredentials();
            credentials.barcode = "";
            credentials.memo = "";
            assertEquals(0, terminal.sendMailRequest(mail, credentials, new TransactionParams()));
        }
        return paid;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the given one started for a result, opened. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Uses a limit of 10 here, where PaymentTest's copy waits up to 15.
        TestRig.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 10);
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(requestCode, started[0].requestCode);
        return open(type, started[0].intent);
    }

    /** Hands the finished child's result back to its parent. */
    private static void relay(Activity parent, Activity child) throws Exception {
        TestRig.waitFor(child::isFinishing, 10);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The reversal PayActivity as another app starts it, with the PIN typed in its dialog. */
    private PayActivity reversalWithPin(String pin) throws Exception {
        // Only the action is set, with no extras, as an outside app asking for a reversal would
        // send it.
        PayActivity pay = open(PayActivity.class, new Intent("com.alnolix.pos.external.reversal"));
        // The wait checks for a dialog that is showing, has a positive button and holds an
        // EditText as its view, so that an earlier alert is not mistaken for the PIN prompt.
        TestRig.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        // Pressing the positive button submits the PIN that was typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return pay;
    }

    private String pin() {
        String id = terminal.getMerchantInfo().id;
        // The correct PIN is the last two characters of the merchant id; an id ending in "57"
        // gives "57". An id shorter than two characters would make substring throw.
        return id.substring(id.length() - 2);
    }

    /** RevReport showing the last payment, with the green button pressed. */
    private RevReport confirmReversal(PayActivity pay) throws Exception {
        // RevReport comes with request code 999. The wait for a non-empty message ensures the last
        // payment has been loaded before the green button is pressed.
        RevReport report = next(pay, RevReport.class, 999);
        TextView message = report.findViewById(R.id.messageView);
        TestRig.waitFor(() -> message.getText().length() > 0, 10);
        report.findViewById(R.id.verdebutton).performClick();
        return report;
    }

    private static Map<String, String> lastTransaction() {
        List<Map<String, String>> sent = TestRig.backOffice.getTransactions();
        // The newest row the back-office received; this throws if no row was recorded.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void saleThenReversalReturnsTheReversedSale() throws Exception {
        // A closed sale of 12.34; the details screen shows it as "12,34", with a comma.
        sell(12.34, true);
        PayActivity pay = reversalWithPin(pin());
        RevReport report = confirmReversal(pay);

        RevTransactionResult details = next(report, RevTransactionResult.class, 9999);
        assertTrue(TestRig.texts(details.getWindow().getDecorView()).contains("12,34"));
        // The button pressed is the last child of the column that holds the message view.
        ViewGroup column = (ViewGroup) details.findViewById(R.id.messageView).getParent();
        column.getChildAt(column.getChildCount() - 1).performClick();
        // Each deeper screen uses its own request code: 999, 9999, 99999, then 999999.
        PayMail mail = next(details, PayMail.class, 99999);
        ((EditText) mail.findViewById(R.id.pay_mail_destination)).setText("cliente@example.com");
        mail.findViewById(R.id.pay_mail_sendbtn).performClick();
        RevResult result = next(mail, RevResult.class, 999999);
        result.findViewById(R.id.closebutton).performClick();

        relay(mail, result);
        relay(details, mail);
        relay(report, details);
        relay(pay, report);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        Intent back = shadowOf(pay).getResultIntent();
        assertEquals(0, back.getIntExtra("result", -1));
        assertEquals(core.getTermId(), back.getStringExtra("com.alnolix.pos.external.pay.termid"));
        // The caller gets result 0, the core's term id, and a stan of exactly six digits.
        assertTrue(back.getStringExtra("com.alnolix.pos.external.pay.stan").matches("\\d{6}"));
        Map<String, String> sent = lastTransaction();
        // The reversal reaches the back-office as OperationType "S", carrying the address typed on
        // the mail screen.
        assertEquals("S", sent.get("OperationType"));
        assertEquals("cliente@example.com", sent.get("MailCardholder"));
    }

    @Test
    public void reversalWithNoSaleToReverseIsRefused() throws Exception {
        sell(1.00, true);
        // readData must succeed first; the reversal that follows is then refused.
        assertEquals(0, core.readData().result);
        PayActivity pay = reversalWithPin(pin());
        RevReport report = confirmReversal(pay);

        // After a refusal RevReport finishes without opening RevTransactionResult, so a single
        // relay reaches PayActivity. The caller gets RESULT_CANCELED with result 20.
        relay(pay, report);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals(20, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void linkLostAtTheReceiptEndsTheReversal() throws Exception {
        sell(12.34, true);
        TestRig.dropLinkAtTicketRequest(core);
        // The reversal runs on its own thread so that get can limit it to 20 seconds even though
        // the link drops at the receipt; it must still return 0.
        Future<ReversalResult> reversal = Executors.newSingleThreadExecutor().submit(core::reverseTransaction);
        assertEquals(0, reversal.get(20, TimeUnit.SECONDS).result);
    }

    @Test
    public void wrongPinGives251() throws Exception {
        // Picks a PIN that cannot match: "11" when the correct one is "00", otherwise "00".
        PayActivity pay = reversalWithPin(pin().equals("00") ? "11" : "00");
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        // After a wrong PIN a new alert replaces the PIN dialog, and its positive button is
        // pressed to go on.
        TestRig.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != pinDialog, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestRig.waitFor(pay::isFinishing, 5);
        // No screen is started at all, and the caller gets 251.
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        assertEquals(251, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void lastPaymentInfoShowsTheLastSale() throws Exception {
        PayReturnData paid = sell(23.45, true);
        MainActivity main = open(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.menu_last_payment);
        // The menu item starts LastPaymentInfo with a plain start, so the test builds it from that
        // intent.
        LastPaymentInfo info = open(LastPaymentInfo.class, TestRig.nextStarted(main, 5));

        TextView shown = info.findViewById(R.id.result_tx);
        // The text loads later, so the test waits until the stan shows before it checks the
        // authorization number.
        TestRig.waitFor(() -> shown.getText().toString().contains(paid.stan), 10);
        assertTrue(shown.getText().toString().contains(paid.authorizationNumber));
    }

    /** The recovery screen closed below with no result passes a cancel, code 1, to its caller. */
    @Test
    public void recoveryClosedWithNoResultIsCancelled() throws Exception {
        // Leaving the sale open makes MainActivity start ReportCompleteNotDone by itself, with no
        // click.
        sell(7.00, false);
        MainActivity main = open(MainActivity.class, new Intent());
        ReportCompleteNotDone report = open(ReportCompleteNotDone.class, TestRig.nextStarted(main, 10));
        // Acts as if the screen below closed with a cancel and no data. The recovery screen must
        // then finish with RESULT_CANCELED and result 1.
        report.onActivityResult(500, Activity.RESULT_CANCELED, null);
        assertTrue(report.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
        assertEquals(1, shadowOf(report).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void transactionLeftOpenIsRecoveredAndSent() throws Exception {
        PayReturnData paid = sell(7.00, false);
        MainActivity main = open(MainActivity.class, new Intent());
        ReportCompleteNotDone report = open(ReportCompleteNotDone.class, TestRig.nextStarted(main, 10));
        // The open sale of 7.00 shows as "7,00".
        assertTrue(TestRig.texts(report.getWindow().getDecorView()).contains("7,00"));
        report.findViewById(R.id.exitButton).performClick();

        PayMailCompleteNotDone mail = open(PayMailCompleteNotDone.class, TestRig.nextStarted(report, 5));
        ((EditText) mail.findViewById(R.id.emailEditText)).setText("recupero@example.com");
        mail.findViewById(R.id.mailButton).performClick();
        // PayMailCompleteNotDone opens ResultCompleteDone once the mail goes out; its home button
        // ends the recovery.
        Intent done = TestRig.nextStarted(mail, 10);
        open(ResultCompleteDone.class, done).findViewById(R.id.homeButton).performClick();

        Map<String, String> sent = lastTransaction();
        assertEquals(paid.stan, sent.get("STAN"));
        assertEquals("recupero@example.com", sent.get("MailCardholder"));
        // After the recovery the back-office has the sale under the same stan with the typed
        // address, and the core no longer holds a last transaction.
        assertEquals(null, core.getLastTransaction());
    }
}
