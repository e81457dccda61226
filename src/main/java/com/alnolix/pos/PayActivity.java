/*
 * Runs one card payment or one reversal requested by another app through an intent, and hands the
 * outcome back to that app with setResult. onResume picks the path: the reversal action goes
 * through searchTerminalAndVerify, an optional PIN check and the reversal report (request 999);
 * otherwise loadExtras reads the amount and checkAndPay and startPayment call the terminal client
 * on worker threads. The payment outcome is posted to messageHandler on the main looper. Its code
 * either opens PayReport (request 500) or finishes at once with a canceled result.
 * onActivityResult turns the report's answer and the stored payment data into result extras, while
 * paymentInProgress and lastPayment, the latter kept across recreation, stop a second payment from
 * starting.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import unnamed.ActivitySetup;
import unnamed.AmountFormatter;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.ConnectivityChecker;
import unnamed.DeviceConfig;
import unnamed.DialogHelper;
import unnamed.PayReturnData;
import unnamed.PosStateHelper;
import unnamed.ReversalResult;

/**
 * posClient and errorDialog are inherited from MPOSActivity; the cancel listener is implemented
 * with an empty body, so cancelling a dialog does nothing here.
 */
public class PayActivity
        extends MPOSActivity
        implements DialogInterface.OnCancelListener {
    /**
     * Status line; only message 300 writes to it, joining a string resource with
     * AppPreferences.statusMessage.
     */
    public TextView messageView;
    /**
     * Set by whichever thread runs startPayment, cleared on the payment worker and read by
     * onResume on the main thread; volatile makes those writes visible across the threads.
     */
    public volatile boolean paymentInProgress;
    /**
     * Set when the launching action is the reversal action and never cleared here, so every later
     * onResume takes the reversal path again.
     */
    public boolean reversalPending;
    public TextView amountView;
    /**
     * Both text views are filled in onResume with the amount formatted to at least two decimals.
     */
    public TextView instructionView;
    /**
     * The launching intent, reused as the result carrier: result extras are added to it and it is
     * passed to setResult, so the caller's own extras travel back alongside "result".
     */
    public Intent requestIntent;
    /**
     * Filled on the payment worker from posClient.payAmount and read in onActivityResult request
     * 500 to build the success extras. While non-null, onResume starts no new payment, and it
     * survives recreation through the saved instance state.
     */
    public PayReturnData lastPayment;
    /**
     * Process-wide handler that was installed before onCreate replaced it; onDestroy puts it back.
     */
    public Thread.UncaughtExceptionHandler previousExceptionHandler;


    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends. Its
     * what is either a payment result code from startPayment or an internal code such as 159 or
     * 250.
     */
    public Handler messageHandler;

    public PayActivity() {
        this.messageHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Cases that return keep the activity open: 0, 20 with a first line, 23, 300, 133,
                // 134, 124 and any unlisted code. Cases that break only set the "result" extra and
                // reach the shared cancel-and-finish at the end. For example what 17 puts result
                // 17, then setResult(RESULT_CANCELED) and finish.
                switch (message.what) {
                    default: {
                        AppLog.log("PayActivity", "default: " + message.what);
                        return;
                    }
                    // Sent by checkAndPay and searchTerminalAndVerify when
                    // AppPreferences.isDllNotDone() is true; the activity then ends with result
                    // 250.
                    case 250: {
                        AppLog.log("PayActivity", "case 250");
                        PayActivity.this.requestIntent.putExtra("result", 250);
                        break;
                    }
                    case 300: {
                        // Not sent by this class; startPayment clears statusMessage once payAmount
                        // returns.
                        PayActivity.this.messageView.setText(PayActivity.this.getString(2131558776) + " " + AppPreferences.statusMessage);
                        return;
                    }
                    case 133: {
                        AppLog.log("PayActivity", "case 133: " + PayActivity.this.getString(2131558414));
                        return;
                    }
                    case 32: {
                        AppLog.log("PayActivity", "case 32: " + PayActivity.this.getString(2131558457));
                        PayActivity.this.requestIntent.putExtra("result", 32);
                        break;
                    }
                    case 134: {
                        AppLog.log("PayActivity", "case 134: " + PayActivity.this.getString(2131558415));
                        // Disconnects the terminal client but leaves the activity running.
                        PayActivity.this.closeCommunications();
                        return;
                    }
                    case 124: {
                        AppLog.log("PayActivity", "case 124: " + PayActivity.this.getString(2131558407));
                        return;
                    }
                    case 7: {
                        AppLog.log("PayActivity", "case 07: " + PayActivity.this.getString(2131558448));
                        PayActivity.this.requestIntent.putExtra("result", 7);
                        break;
                    }
                    case 6: {
                        AppLog.log("PayActivity", "case 06: " + PayActivity.this.getString(2131558447));
                        PayActivity.this.requestIntent.putExtra("result", 6);
                        break;
                    }
                    case 5: {
                        AppLog.log("PayActivity", "case 05: " + PayActivity.this.getString(2131558446));
                        PayActivity.this.requestIntent.putExtra("result", 5);
                        break;
                    }
                    case 2: {
                        AppLog.log("PayActivity", "case 02: " + PayActivity.this.getString(2131558445));
                        PayActivity.this.requestIntent.putExtra("result", 2);
                        break;
                    }
                    case 1: {
                        AppLog.log("PayActivity", "case 01: " + PayActivity.this.getString(2131558444));
                        PayActivity.this.requestIntent.putExtra("result", 1);
                        break;
                    }
                    // Success path: the report activity is opened for request 500, and its answer
                    // is turned into the caller's result in onActivityResult.
                    case 0: {
                        Intent intent = new Intent(PayActivity.this, PayReport.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(PayActivity.this.getPackageName() + ".activity", "PayActivity");
                        // message.obj is the PayReturnData that startPayment attached with
                        // obtainMessage.
                        intent.putExtra("payret", (PayReturnData) message.obj);
                        intent.putExtra("transazione_annullata", false);
                        intent.putExtra("storno", false);
                        // The result code, the amount and the sale are recorded only here. An
                        // amount of 12.5 is stored as 12.5f, since both calls take a float.
                        AppPreferences.setPayResultCode(0);
                        AppPreferences.setLastPaymentAmountFloat((float) AppPreferences.amount);
                        PosStateHelper.registerSale((float) AppPreferences.amount);
                        PayActivity.this.startActivityForResult(intent, 500);
                        return;
                    }
                    case 9: {
                        // Code 9 is reported to the caller as 130, the same code the PCL error
                        // dialog and the terminal poll return.
                        PayActivity.this.requestIntent.putExtra("result", 130);
                        break;
                    }
                    case 10: {
                        AppLog.log("PayActivity", "case 10: " + PayActivity.this.getString(2131558449));
                        PayActivity.this.requestIntent.putExtra("result", 10);
                        break;
                    }
                    case 17: {
                        AppLog.log("PayActivity", "case 17: " + PayActivity.this.getString(2131558450));
                        PayActivity.this.requestIntent.putExtra("result", 17);
                        break;
                    }
                    case 19: {
                        AppLog.log("PayActivity", "case 19: " + PayActivity.this.getString(2131558452));
                        PayActivity.this.requestIntent.putExtra("result", 19);
                        break;
                    }
                    case 18: {
                        AppLog.log("PayActivity", "case 18: " + PayActivity.this.getString(2131558451));
                        PayActivity.this.requestIntent.putExtra("result", 18);
                        break;
                    }
                    case 20: {
                        try {
                            // A null or empty first line ends the activity with result 20 at once.
                            // Otherwise the report opens like a success, but with result code 20
                            // and without recording the amount or a sale.
                            if (((PayReturnData) message.obj).firstLine == null || ((PayReturnData) message.obj).firstLine.length() <= 0) {
                                PayActivity.this.requestIntent.putExtra("result", 20);
                                PayActivity.this.setResult(RESULT_CANCELED, PayActivity.this.requestIntent);
                                PayActivity.this.finish();
                                return;
                            }
                            Intent reportIntent = new Intent(PayActivity.this, PayReport.class);
                            reportIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            reportIntent
                                    .putExtra(PayActivity.this.getPackageName() + ".activity", "PayActivity");
                            reportIntent.putExtra("payret", (PayReturnData) message.obj);
                            reportIntent.putExtra("transazione_annullata", false);
                            reportIntent.putExtra("storno", false);
                            AppPreferences.setPayResultCode(20);
                            PayActivity.this.startActivityForResult(reportIntent, 500);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                    case 140: {
                        AppLog.log("PayActivity", "case 140: " + PayActivity.this.getString(2131558411));
                        PayActivity.this.requestIntent.putExtra("result", 140);
                        break;
                    }
                    case 130: {
                        AppLog.log("PayActivity", "case 130: " + PayActivity.this.getString(2131558411));
                        PayActivity.this.requestIntent.putExtra("result", 130);
                        break;
                    }
                    case 96: {
                        // Code 96 is reported as 250, the same code used when isDllNotDone is
                        // true.
                        PayActivity.this.requestIntent.putExtra("result", 250);
                        break;
                    }
                    case 99: {
                        PayActivity.this.requestIntent.putExtra("result", 99);
                        break;
                    }
                    case 23: {
                        AppLog.log("PayActivity", "case 23: " + PayActivity.this.getString(2131558454));
                        // Opens the report flagged as a cancelled transaction and without payret;
                        // the report's answer still arrives through request 500.
                        Intent i = new Intent(PayActivity.this, PayReport.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("transazione_annullata", true);
                        i.putExtra("storno", false);
                        i.putExtra(PayActivity.this.getPackageName() + ".activity", "PayActivity");
                        PayActivity.this.startActivityForResult(i, 500);
                        return;
                    }
                    case 159: {
                        AppLog.log("PayActivity", "case 159: No rete");
                        PayActivity.this.requestIntent.putExtra("result", 159);
                        break;
                    }
                    case 25: {
                        AppLog.log("PayActivity", "case 25: " + PayActivity.this.getString(2131558456));
                        PayActivity.this.requestIntent.putExtra("result", 25);
                        break;
                    }
                    case 24: {
                        AppLog.log("PayActivity", "case 24: " + PayActivity.this.getString(2131558455));
                        PayActivity.this.requestIntent.putExtra("result", 24);
                        break;
                    }
                    case 122: {
                        AppLog.log("PayActivity", "case 122: " + PayActivity.this.getString(2131558405));
                        PayActivity.this.requestIntent.putExtra("result", 122);
                        break;
                    }
                    case 101: {
                        AppLog.log("PayActivity", "case 101: " + PayActivity.this.getString(2131558401));
                        // Last case; control leaves the switch and reaches the shared canceled
                        // exit below.
                        PayActivity.this.requestIntent.putExtra("result", 101);
                    }
                }
                // Shared exit for every case that breaks: the result extra set above goes back
                // with RESULT_CANCELED.
                PayActivity.this.setResult(RESULT_CANCELED, PayActivity.this.requestIntent);
                PayActivity.this.finish();
            }
        };
    }

    /**
     * Called from message 134; only disconnects posClient and does not finish.
     */
    public final void closeCommunications() {
        AppLog.log("PayActivity", "closeAllCommunication()");
        this.posClient.disconnect();
    }

    /**
     * Strips the characters of a string resource, commas and dots, then reads the rest as cents.
     * For example "12,50" becomes "1250" and then 12.5, while "12.5" becomes "125" and then 1.25.
     * A remainder that is not a number throws NumberFormatException.
     */
    public final Double parseAmount(String amount) {
        // The resource text goes inside a regex character class, so each of its characters is
        // removed on its own, not as a whole word.
        String regex = "[" + this.getString(2131558596) + ",.]";
        return Double.parseDouble(amount.replaceAll(regex, "")) / 100.0;
    }

    /**
     * Reached from the default handler installed in onCreate for an uncaught exception on any
     * thread; the activity ends with result 33, and the saved previous handler is not called.
     */
    public void handleUncaughtException(Thread thread, Throwable throwable) {
        this.requestIntent.putExtra("result", 33);
        this.setResult(RESULT_CANCELED, this.requestIntent);
        this.finish();
    }

    public final boolean isTerminalConnected() {
        // Gives whatever a fresh ConnectivityChecker reports; startPayment turns false into
        // message 159.
        ConnectivityChecker checker = new ConnectivityChecker(this);
        return checker.isConnected();
    }

    /**
     * Request code 999 is matched in onActivityResult, which builds the reversal result from the
     * report's "revret" extra.
     */
    public final void openReversalReport() {
        Intent i = new Intent(this, RevReport.class);
        i.putExtra("fromPayActivity", true);
        this.startActivityForResult(i, 999);
    }

    /**
     * Copies the caller's pay extras into AppPreferences before the amount is shown and charged;
     * the amount extra must be present and numeric once stripped, or parseAmount throws.
     */
    public final void loadExtras() {
        Bundle extras = this.requestIntent.getExtras();
        String amount = extras.getString("com.alnolix.pos.external.pay.amount");
        // The parsed amount goes into shared AppPreferences.amount, which startPayment, the
        // success handler and onActivityResult all read later.
        AppPreferences.amount = this.parseAmount(amount);
        String info1 = extras.getString("com.alnolix.pos.external.pay.info1");
        String info2 = extras.getString("com.alnolix.pos.external.pay.info2");
        String info3 = extras.getString("com.alnolix.pos.external.pay.info3");
        String info4 = extras.getString("com.alnolix.pos.external.pay.info4");
        String info5 = extras.getString("com.alnolix.pos.external.pay.info5");
        String info6 = extras.getString("com.alnolix.pos.external.pay.info6");
        String mailCardholder = extras.getString("com.alnolix.pos.external.pay.mailCardholder");
        String mobileCardholder = extras.getString("com.alnolix.pos.external.pay.mobileCardholder");
        // info1 to info6 go to slots 1 to 6, and the cardholder mail and mobile go to slots 15 and
        // 16.
        AppPreferences.setOtherFunctionValue(1, info1);
        AppPreferences.setOtherFunctionValue(2, info2);
        AppPreferences.setOtherFunctionValue(3, info3);
        AppPreferences.setOtherFunctionValue(4, info4);
        AppPreferences.setOtherFunctionValue(5, info5);
        AppPreferences.setOtherFunctionValue(6, info6);
        AppPreferences.setOtherFunctionValue(15, mailCardholder);
        AppPreferences.setOtherFunctionValue(16, mobileCardholder);
        AppLog.log("PayActivity", ">>> \tExtras <<<\n \n" + "" +
                "- Amount:"
                + amount + "\n" + "" +
                "- Info1:" + info1 + "\n" + "" +
                "- Info2:" + info2 + "\n" + "" +
                "- Info3:" + info3 + "\n" + "" +
                "- Info4:" + info4 + "\n" + "" +
                "- Info5:" + info5 + "\n" + "" +
                "- Info6:" + info6 + "\n" + "" +
                "- MailCardHolder:" + mailCardholder + "\n" + "" +
                "- MobileCardHolder:" + mobileCardholder);
    }

    public void onCancel(DialogInterface dialogInterface) {
    }

    /**
     * Error dialog whose button ends the activity with result 130.
     */
    public void showPclErrorDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                PayActivity.this.requestIntent.putExtra("result", 130);
                PayActivity.this.setResult(RESULT_CANCELED, PayActivity.this.requestIntent);
                PayActivity.this.finish();
            }
        };
        // A dialog that is already showing is reused, so repeated errors do not stack dialogs.
        if (this.errorDialog == null || !this.errorDialog.isShowing()) {
            this.errorDialog = DialogHelper.showErrorDialog(this, onClickListener);
        }
    }

    @Override
    public void onPclError() {
        // Delegates to the error dialog; the result is set only when its button is pressed.
        this.showPclErrorDialog();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Cases that break reach finish at the end. Request 600, request 2 with RESULT_OK and
        // unknown request codes return and leave the activity open.
        switch (reqCode) {
            case 500: {
                AppLog.log("PayActivity", "Chiamata PayActivity INGENICO_PAYMENT");
                // Success from PayReport: the report's code plus the stored payment fields become
                // the caller's result.
                if (resultCode == RESULT_OK) {
                    // A missing "result" extra counts as 0 on success but as 1 on failure.
                    int resultCodeFromReport = data.getIntExtra("result", 0);
                    this.requestIntent.putExtra("result", resultCodeFromReport);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.timestamp", this.lastPayment.timestamp);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.merchant_id", this.lastPayment.merchantId);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.acquirer_id", this.lastPayment.acquirerId);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.operation_number", this.lastPayment.operationNumber);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.termid", this.lastPayment.terminalId);
                    // The PAN is passed through AmountFormatter.mask, and the expiry is always
                    // replaced by a fixed mask.
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.pan", AmountFormatter.mask(this.lastPayment.pan));
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.exp", "****");
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.stan", this.lastPayment.stan);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.authoritation_number", this.lastPayment.authorizationNumber);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.trans_type", this.lastPayment.transactionType);
                    // The amount goes back as the double's string form, so 12.5 is returned as
                    // "12.5", not in the caller's cents format.
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.amount", "" + AppPreferences.amount);
                    this.requestIntent.putExtra("com.alnolix.pos.external.pay.cvm", this.lastPayment.printOption);
                    this.setResult(RESULT_OK, this.requestIntent);
                    break;
                }
                int resultCodeFromReport = data.getIntExtra("result", 1);
                this.requestIntent.putExtra("result", resultCodeFromReport);
                this.setResult(RESULT_CANCELED, this.requestIntent);
                AppLog.log("PayActivity", ">> ResultCode: " + resultCode + " data: " + resultCodeFromReport);
                break;
            }
            // Configuration never finishes the activity. A non-OK answer only sets a canceled
            // result with code 1, which is delivered whenever the activity later finishes.
            case 600: {
                AppLog.log("PayActivity", "Chiamata PayActivity INGENICO_CONFIGURATION");
                if (resultCode != RESULT_OK) {
                    this.requestIntent.putExtra("result", 1);
                    this.setResult(RESULT_CANCELED, this.requestIntent);
                }
                AppLog.log("PayActivity", ">> ResultCode: " + resultCode);
                return;
            }
            case 2: {
                AppLog.log("PayActivity", "Chiamata PayActivity REQUEST_ENABLE_BT");
                if (resultCode == RESULT_OK) {
                    AppLog.log("PayActivity", this.getString(2131558429));
                    return;
                }
                AppLog.log("PayActivity", this.getString(2131558430));
                // Declined Bluetooth enable ends the activity with result 241.
                this.requestIntent.putExtra("result", 241);
                this.setResult(RESULT_CANCELED, this.requestIntent);
                break;
            }
            case 999: {
                // A fresh intent carrying the reversal action is used here instead of
                // requestIntent, so the caller's extras are not echoed back.
                Intent resultIntent = new Intent();
                resultIntent.setAction("com.alnolix.pos.external.reversal");
                if (resultCode == RESULT_OK) {
                    int resultCodeFromReport = data.getIntExtra("result", 0);
                    resultIntent.putExtra("result", resultCodeFromReport);
                    // The report's "revret" object is cast to ReversalResult and read through the
                    // PayReturnData fields it inherits.
                    PayReturnData revResult = (ReversalResult) data.getSerializableExtra("revret");
                    resultIntent.putExtra("com.alnolix.pos.external.pay.timestamp", revResult.timestamp);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.merchant_id", revResult.merchantId);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.acquirer_id", revResult.acquirerId);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.operation_number", revResult.operationNumber);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.termid", revResult.terminalId);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.pan", AmountFormatter.mask(revResult.pan));
                    resultIntent.putExtra("com.alnolix.pos.external.pay.exp", "****");
                    resultIntent.putExtra("com.alnolix.pos.external.pay.stan", revResult.stan);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.authoritation_number", revResult.authorizationNumber);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.trans_type", revResult.transactionType);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.amount", "" + AppPreferences.amount);
                    resultIntent.putExtra("com.alnolix.pos.external.pay.cvm", revResult.printOption);
                    this.setResult(RESULT_OK, resultIntent);
                    break;
                }
                // Any non-OK answer from the reversal report is reported as result 20.
                resultIntent.putExtra("result", 20);
                this.setResult(RESULT_CANCELED, resultIntent);
                break;
            }
            default: {
                AppLog.log("PayActivity", ">> ResultCode: DEFAULT" + resultCode);
                return;
            }
        }
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back always ends the activity with result 99, even while a payment is running on the
        // worker.
        this.requestIntent.putExtra("result", 99);
        this.setResult(RESULT_CANCELED, this.requestIntent);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request code 12341 is matched in onRequestPermissionsResult, where a denial only shows a
        // toast.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 12341);
        }
        // Restoring lastPayment makes onResume skip the payment after recreation, so the card is
        // not charged twice.
        if (savedInstanceState != null) {
            this.lastPayment = (PayReturnData) savedInstanceState.getSerializable("lastPayment");
        }
        this.requestIntent = this.getIntent();
        this.setContentView(2131361811);
        AppLog.log("PayActivity", "onCreate()");
        ActivitySetup.apply(this);
        this.messageView = (TextView) this.findViewById(2131230996);
        this.amountView = (TextView) this.findViewById(2131230997);
        this.instructionView = (TextView) this.findViewById(2131231029);
        // Saved before replacing it, because onDestroy restores it; the replacement affects the
        // whole process, not only this activity.
        this.previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                PayActivity.this.handleUncaughtException(thread, throwable);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Reinstalls the handler saved in onCreate.
        Thread.setDefaultUncaughtExceptionHandler(this.previousExceptionHandler);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.pay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The three items finish without setting a result, open About, or open the configuration
        // wizard for request 600.
        switch (menuItem.getItemId()) {
            case 2131230911:
                this.finish();
                return true;
            case 2131230912:
                this.openAbout();
                return true;
            case 2131230913:
                this.openConfiguration();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12341) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Toast.makeText(this, 2131558674, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 400 ms later on the main thread, because the Handler takes onResume's looper. Every
        // resume schedules this, so the guards below decide whether anything new starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    // The reversal action is read from the activity's current intent each time.
                    if (PayActivity.this.getIntent().getAction() != null && "com.alnolix.pos.external.reversal".equals(PayActivity.this.getIntent().getAction())) {
                        PayActivity.this.reversalPending = true;
                    }
                    if (PayActivity.this.reversalPending) {
                        PayActivity.this.searchTerminalAndVerify();
                    } else if (!PayActivity.this.reversalPending && PayActivity.this.lastPayment == null) {
                        PayActivity.this.loadExtras();
                        // The default-locale format with '.' as decimal separator and at least two
                        // fraction digits shows 12.5 as "12.50".
                        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                        decimalFormatSymbols.setDecimalSeparator('.');
                        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
                        decimalFormat.setMinimumFractionDigits(2);
                        PayActivity.this.instructionView.setText("Inserire la carta nel POS per eseguire il pagamento di Euro:" + decimalFormat.format(AppPreferences.amount));
                        PayActivity.this.amountView.setText(PayActivity.this.getString(2131558596) + decimalFormat.format(AppPreferences.amount));
                        // Stops a second payment when resume fires while the first is still
                        // running.
                        if (!PayActivity.this.paymentInProgress) {
                            PayActivity.this.checkAndPay(AppPreferences.amount);
                        }
                    }
                } catch (WindowManager.BadTokenException badTokenException) {
                    badTokenException.printStackTrace();
                }
            }
        }, 400L);
    }

    /**
     * Keeps lastPayment so a recreated activity can read it in onCreate.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.lastPayment != null) {
            bundle.putSerializable("lastPayment", this.lastPayment);
        }
    }

    public final void showPinDialog(final String title, final String message, boolean b) {
        // Posted to the UI thread because searchTerminalAndVerify calls this from a worker thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
                builder.setTitle(title);
                // The expected entry is the last two characters of the merchant id. With no client
                // or a null id a fixed literal is used, which also goes through the
                // last-two-characters step.
                String pin = PayActivity.this.posClient == null ? "1234" : PayActivity.this.posClient.getMerchantInfo().id;
                pin = pin != null ? pin.substring(pin.length() - 2, pin.length()) : "1234";
                final EditText input = new EditText(PayActivity.this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                final String pinCopy = pin;
                builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String txt = input.getText().toString().trim();
                        // The entry is trimmed before the exact string comparison; a match opens
                        // the reversal report.
                        if (txt.equals(pinCopy)) {
                            PayActivity.this.openReversalReport();
                        } else {
                            // A wrong PIN shows a message whose button ends the activity with
                            // result 251 in a fresh intent.
                            DialogHelper.showMessage(PayActivity.this, 2131558622, 2131558671, 2131558519, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", 251);
                                    PayActivity.this.setResult(RESULT_CANCELED, intent);
                                    PayActivity.this.finish();
                                }
                            }, 0, null, false, null);
                        }
                    }
                });
                // Cancel also ends with result 251, set on a new intent rather than on
                // requestIntent.
                builder.setMessage(message).setCancelable(false).setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("result", 251);
                        PayActivity.this.setResult(RESULT_CANCELED, intent);
                        PayActivity.this.finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public final void openAbout() {
        Intent intent = new Intent(this, About.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(".activity", "MainActivity");
        this.startActivity(intent);
    }

    /**
     * Request code 600 matches the configuration case in onActivityResult.
     */
    public final void openConfiguration() {
        Intent i = new Intent(this, Wiz0.class);
        i.putExtra(".activity", "PayActivity");
        i.putExtra(this.getPackageName() + ".activity", "PayActivity");
        this.startActivityForResult(i, 600);
    }

    /**
     * Runs on a worker thread, called from checkAndPay or PaymentRetryThread. synchronized makes
     * the flag check and the flag set atomic between those callers.
     */
    public final synchronized void startPayment(final double amount, final AlertDialog dialog) {
        if (this.paymentInProgress) {
            return;
        }
        try {
            // The sleep happens while the monitor is held, so a concurrent caller waits and then
            // sees the flag.
            Thread.sleep(250);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
        // No connectivity sends 159, and the activity ends with result 159.
        if (!this.isTerminalConnected()) {
            this.messageHandler.sendEmptyMessage(159);
            return;
        }
        AppLog.log("PayActivity", "Amount: " + amount);
        // A disconnected client leaves the search dialog open: DelayedPollTask waits five seconds
        // and then retries through TerminalPollTask and PaymentRetryThread, or gives up with
        // result 130.
        if (!this.posClient.isConnected()) {
            this.runOnUiThread(new DelayedPollTask(this, dialog, amount));
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
                dialog.dismiss();
            }
        });
        // A zero amount ends the activity with result 194 before any terminal call.
        if (amount == 0.0) {
            this.requestIntent.putExtra("result", 194);
            this.setResult(RESULT_CANCELED, this.requestIntent);
            this.finish();
            return;
        }
        // Set before the worker starts and cleared by the worker after its message is sent.
        this.paymentInProgress = true;
        new Thread() {
            public void run() {
                AppLog.log("PayActivity", "StartPayment");
                AppPreferences.amount = amount;
                // Formatted with Italian currency conventions from the amount just stored.
                AppPreferences.formattedAmount = NumberFormat.getCurrencyInstance(Locale.ITALY).format(AppPreferences.amount);
                // The shared StatusBridge handler is set to this activity's handler before the
                // payment call.
                unnamed.StatusBridge.handler = PayActivity.this.messageHandler;
                // Blocking terminal call; its PayReturnData becomes lastPayment and also the
                // message sent to the handler.
                PayActivity.this.lastPayment = PayActivity.this.posClient.payAmount(AppPreferences.amount);
                AppPreferences.statusMessage = null;
                // The payment's result field becomes the message code, so for example a result of
                // 0 opens the success report.
                PayActivity.this.messageHandler.sendMessage(PayActivity.this.messageHandler.obtainMessage(PayActivity.this.lastPayment.result, PayActivity.this.lastPayment));
                PayActivity.this.paymentInProgress = false;
            }
        }.start();
    }

    /**
     * Shows the search dialog on the UI thread, then moves the checks and the blocking
     * startPayment onto a worker thread.
     */
    public final void checkAndPay(final double amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Ricerca Terminale POS...").setCancelable(false);
        builder.setTitle("Attenzione");
        final AlertDialog dialog = builder.create();
        dialog.show();
        AppLog.log("PayActivity", ">>> CheckAndPay");
        new Thread() {
            public void run() {
                if (AppPreferences.isDllNotDone()) {
                    PayActivity.this.messageHandler.sendEmptyMessage(250);
                    return;
                }
                PayActivity.this.startPayment(amount, dialog);
            }
        }.start();
    }

    /**
     * Reversal counterpart of checkAndPay. The dialog is shown and the 250 ms pause runs on the
     * calling thread, while the check and the next step run on a worker.
     */
    public final void searchTerminalAndVerify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Ricerca Terminale POS...").setCancelable(false);
        builder.setTitle("Attenzione");

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Attendi 250ms
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        new Thread() {
            @Override
            public void run() {
                if (AppPreferences.isDllNotDone()) {
                    PayActivity.this.messageHandler.sendEmptyMessage(250);
                    return;
                }

                // Chiudi il dialog dopo la verifica
                PayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                // When DeviceConfig.requireReversalPin is set, the PIN dialog guards the report;
                // otherwise the reversal report opens directly.
                if (DeviceConfig.requireReversalPin) {
                    PayActivity.this.showPinDialog(
                            PayActivity.this.getString(2131558687),
                            PayActivity.this.getString(2131558686),
                            false
                    );
                } else {
                    PayActivity.this.openReversalReport();
                }
            }
        }.start();
    }

}
