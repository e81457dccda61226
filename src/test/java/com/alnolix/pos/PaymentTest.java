/*
 * Drives a payment that an outside app asks for under Robolectric: a PayActivity started with
 * amount, info and mail extras goes through PayReport, an optional PaySignature, PayMail and
 * PayResult, then back to the caller. Robolectric builds each screen on its own, so each step
 * waits for the next start-for-result, builds that screen from the started intent, and at the end
 * relay passes each finished child's result to its parent, innermost first. The checks cover the
 * caller's result extras and the rows the back-office recorded. Static SimulatedTerminal flags
 * that tests switch on are reset after every test.
 */
package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alnolix.export.PCLIAE87;
import com.alnolix.pclservice.SimulatedTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import unnamed.PayReturnData;
import unnamed.ReversalResult;

/** A payment asked by another app, from PayActivity's Intent back to the caller's result. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Prefix shared by the request extras and the result extras, so one constant builds both kinds
     * of key.
     */
    private static final String PAY = "com.alnolix.pos.external.pay.";
    /**
     * Terminal configured for this test; the success test compares the merchant id against it, and
     * the receipt test calls it directly.
     */
    private PCLIAE87 terminal;

    @Before
    public void configure() throws Exception {
        Application app = TestRig.start();
        // Granted on the application shadow before the terminal is configured, so that step and
        // later ones find the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        terminal = TestRig.configureTerminal(app);
    }

    @After
    public void restoreTerminal() {
        // These flags are static and would otherwise stay set for later tests in the same run.
        SimulatedTerminal.declinePayments = false;
        SimulatedTerminal.offline = false;
    }

    /** PayActivity as an outside app starts it. */
    private static PayActivity pay(String amount) {
        // The amount goes in as a string in the form the back-office later records: "1250" comes
        // back to the caller as "12.5" but is stored as "1250".
        Intent intent = new Intent().putExtra(PAY + "amount", amount).putExtra(PAY + "info1", "ordine 42")
                .putExtra(PAY + "mailCardholder", "mario.rossi@example.com");
        // setup runs create, start and resume, so PayActivity begins talking to the simulated
        // terminal straight away.
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** The screen the given one started for a result, opened. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) throws Exception {
        // A one-element array lets the lambda store what it found, because locals captured by a
        // lambda must be effectively final.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Polls with a limit of 15; each call takes the next recorded start, so a later call to
        // next sees the following screen.
        TestRig.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 15);
        assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
        // Checking both the class and the request code makes a screen reached by another path fail
        // here. Request codes 500 and 190 both lead to PayMail, for example.
        assertEquals(requestCode, started[0].requestCode);
        // The new screen is built from the very intent its parent started, so it sees the extras
        // the parent passed on.
        return Robolectric.buildActivity(type, started[0].intent).setup().get();
    }

    /** Hands the finished child's result back to its parent. */
    private static void relay(Activity parent, Activity child) throws Exception {
        // The result code and intent are final only once the child has called finish, so the copy
        // waits for that.
        TestRig.waitFor(child::isFinishing, 10);
        // The child's own intent goes back with the result so that the parent's shadow can match
        // it to the request code it used.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Sends one stroke, pressed at (10,10) and lifted 50 ms later at (60,30), so the view holds
     * something drawn before confirm is pressed.
     */
    private static void sign(SignatureView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 30, 0));
    }

    /** One payment through every screen, as the cardholder goes; the caller's result. */
    private static Intent payThrough(String amount, boolean signed) throws Exception {
        PayActivity pay = pay(amount);
        // PayReport is started only after the terminal reports success, and this text marks that
        // point.
        TestRig.waitFor(() -> pay.messageView.getText().toString().contains("TRANSAZIONE ESEGUITA"), 15);
        PayReport report = next(pay, PayReport.class, 500);
        // Tracks the screen that starts PayMail: PayReport when the payment is unsigned,
        // PaySignature when it is signed.
        Activity beforeMail = report;
        if (signed) {
            report.signatureButton.performClick();
            PaySignature signature = next(report, PaySignature.class, 500);
            sign(signature.signatureView);
            signature.confirmButton.performClick();
            beforeMail = signature;
        } else {
            report.mailButton.performClick();
        }
        // PaySignature starts PayMail with code 500, while the mail button on PayReport uses 190.
        PayMail mail = next(beforeMail, PayMail.class, signed ? 500 : 190);
        // The mail extra given to PayActivity must reach the mail screen already filled in.
        assertEquals("mario.rossi@example.com", mail.emailField.getText().toString());
        mail.sendButton.performClick();
        PayResult result = next(mail, PayResult.class, 500);
        result.findViewById(R.id.printBackButton).performClick();

        // Innermost first: each parent has to receive its child's result before it finishes and
        // can itself be relayed.
        relay(mail, result);
        relay(beforeMail, mail);
        if (signed) {
            // PaySignature sits between the report and the mail screen only on the signed path.
            relay(report, beforeMail);
        }
        relay(pay, report);
        // Once PayReport's result arrives, PayActivity must finish with RESULT_OK and give the
        // caller its result intent.
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        return shadowOf(pay).getResultIntent();
    }

    @Test
    public void paymentsReturnToTheCallerAndReachTheBackOffice() throws Exception {
        // Two payments in a row, the second signed, so their stan and authorization numbers can be
        // compared with each other.
        Intent small = payThrough("1250", false);
        Intent signed = payThrough("7500", true);

        // Result 0 marks a completed payment, as opposed to the codes 194, 130, 20 and 1 in the
        // other tests.
        assertEquals(0, small.getIntExtra("result", -1));
        assertEquals("12.5", small.getStringExtra(PAY + "amount"));
        assertEquals("75.0", signed.getStringExtra(PAY + "amount"));
        // The caller sees cvm "0" unsigned and "3" signed, while the back-office row for the
        // signed payment holds CVM "1".
        assertEquals("0", small.getStringExtra(PAY + "cvm"));
        assertEquals("3", signed.getStringExtra(PAY + "cvm"));
        assertEquals(terminal.getMerchantInfo().id, small.getStringExtra(PAY + "termid"));
        // The pan comes back masked: one or more stars followed by exactly four digits.
        assertTrue(small.getStringExtra(PAY + "pan").matches("\\*+\\d{4}"));
        // Each of these extras must be present and non-empty; getStringExtra returning null would
        // fail the test here.
        for (String extra : new String[] {"timestamp", "merchant_id", "acquirer_id", "operation_number", "pan", "exp", "trans_type"}) {
            assertTrue(extra, small.getStringExtra(PAY + extra).length() > 0);
        }
        String stan = small.getStringExtra(PAY + "stan");
        assertNotEquals(stan, signed.getStringExtra(PAY + "stan"));
        // The key spelling "authoritation_number" is the one the result intent uses.
        assertNotEquals(small.getStringExtra(PAY + "authoritation_number"), signed.getStringExtra(PAY + "authoritation_number"));

        List<Map<String, String>> sales = TestRig.backOffice.getTransactions();
        // The two payments must be the last two rows, oldest first, so nothing else may reach the
        // back-office between them.
        Map<String, String> first = sales.get(sales.size() - 2);
        Map<String, String> second = sales.get(sales.size() - 1);
        assertEquals(stan, first.get("STAN"));
        assertEquals("1250", first.get("Amount"));
        assertEquals("mario.rossi@example.com", first.get("MailCardholder"));
        assertEquals("ordine 42", first.get("InfoAgg1"));
        assertEquals(signed.getStringExtra(PAY + "stan"), second.get("STAN"));
        assertEquals("7500", second.get("Amount"));
        // The signed payment is recorded with CVM "1", although the caller received "3".
        assertEquals("1", second.get("CVM"));
    }

    @Test
    public void zeroAmountGives194() throws Exception {
        // An amount of "0" makes PayActivity finish by itself without opening any screen, and the
        // caller gets result 194.
        PayActivity pay = pay("0");
        TestRig.waitFor(pay::isFinishing, 10);
        assertEquals(194, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void terminalNotConnectedGives130() throws Exception {
        // With the terminal offline, the caller gets RESULT_CANCELED together with result 130.
        SimulatedTerminal.offline = true;
        PayActivity pay = pay("1250");
        TestRig.waitFor(pay::isFinishing, 10);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals(130, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void declinedPaymentReachesPayReportAsCancelled() throws Exception {
        // A declined payment still opens PayReport, with result 20, and follows the unsigned mail
        // path to the end.
        SimulatedTerminal.declinePayments = true;
        PayActivity pay = pay("1250");
        PayReport report = next(pay, PayReport.class, 500);
        assertEquals(20, report.payResult.result);
        // The screen shows the po_result text followed directly by the number, so the string
        // searched for is that label plus "20".
        assertTrue(TestRig.texts(report.getWindow().getDecorView()).contains(report.getString(R.string.po_result) + 20));
        assertTrue(report.mailButton.isShown());

        report.mailButton.performClick();
        PayMail mail = next(report, PayMail.class, 190);
        mail.sendButton.performClick();
        PayResult result = next(mail, PayResult.class, 500);
        result.findViewById(R.id.printBackButton).performClick();
        relay(mail, result);
        relay(report, mail);
        relay(pay, report);
        // The caller receives the decline code 20 and not 0.
        assertEquals(20, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void linkLostAtTheReceiptKeepsThePayment() throws Exception {
        // The link drops when the receipt is requested, yet payAmount must still return 0 and the
        // core must keep the sale, with the same stan, as its last transaction.
        TestRig.dropLinkAtTicketRequest(terminal.core);
        PayReturnData paid = terminal.payAmount(12.50);
        assertEquals(0, paid.result);
        assertEquals(paid.stan, terminal.core.getLastTransaction().stan);
    }

    /** The receipt screens of a sale and of a reversal open when the terminal sent no date. */
    @Test
    public void receiptsWithoutADateStillOpen() {
        // Only firstLine is set, so any date field stays at its default. The same object is put
        // under both extras each screen reads.
        ReversalResult undated = new ReversalResult();
        undated.firstLine = "NEGOZIO DI PROVA";
        Intent intent = new Intent().putExtra("payret", undated).putExtra("revret", undated);
        PaySignature signature = Robolectric.buildActivity(PaySignature.class, intent).setup().get();
        RevTransactionResult reversal = Robolectric.buildActivity(RevTransactionResult.class, intent).setup().get();
        assertTrue(TestRig.texts(signature.getWindow().getDecorView()).contains("NEGOZIO DI PROVA"));
        assertTrue(TestRig.texts(reversal.getWindow().getDecorView()).contains("NEGOZIO DI PROVA"));
    }

    /** A bad address sends nothing; a screen below closed with no result (back, or killed) gives the caller a cancel, code 1. */
    @Test
    public void badMailIsRefusedAndAScreenClosedWithNoResultCancels() throws Exception {
        // An address with nothing after the "@" must be refused with an alert: no screen is
        // started and the back-office count does not change.
        PayActivity pay = pay("1250");
        PayReport report = next(pay, PayReport.class, 500);
        report.mailButton.performClick();
        PayMail mail = next(report, PayMail.class, 190);
        int sales = TestRig.backOffice.getTransactions().size();
        mail.emailField.setText("mario.rossi@");
        mail.sendButton.performClick();

        TestRig.waitFor(() -> mail.alertDialog != null && mail.alertDialog.isShowing(), 5);
        assertEquals(mail.getString(R.string.error_invalid_email_address), String.valueOf(shadowOf(mail.alertDialog).getMessage()));
        assertEquals(null, shadowOf(mail).getNextStartedActivityForResult());
        assertEquals(sales, TestRig.backOffice.getTransactions().size());

        // Acts as if PayResult closed with a cancel and no data, as after back or a killed
        // process. PayMail then finishes, and the cancel carries up to the caller as result 1.
        mail.onActivityResult(500, Activity.RESULT_CANCELED, null);
        relay(report, mail);
        relay(pay, report);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals(1, shadowOf(pay).getResultIntent().getIntExtra("result", -1));
    }
}
