/*
 * Home screen that turns the typed euro amount into a cents string and sends it to PayActivity for
 * a result, along with info1 to info6 when additional information is enabled. onActivityResult
 * shows the outcome of a payment or a reversal, with the returned code on failure. The menu opens
 * the other screens and tags each with caller "MainActivity"; a reversal instead goes through
 * PayActivity for a result. On the first PCL connection a background thread looks for a
 * transaction left open and opens ReportCompleteNotDone for it. Being started with caller tag
 * "Terms" shows the terms dialog at creation.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import unnamed.AppLog;
import unnamed.TransactionReturn;
import unnamed.AppPreferences;

/**
 * Home screen: the amount to pay and the pay button, which asks PayActivity for the payment the
 * way another app does; the menu opens the other screens.
 */
public class MainActivity extends AbsMPOSActivity implements View.OnClickListener {
    /**
     * Request codes matched in onActivityResult: 1 for a payment, 2 for a reversal.
     */
    public static final int REQUEST_PAY = 1;
    public static final int REQUEST_REVERSAL = 2;

    public EditText amountField;
    public Button payButton;
    public TextView resultView;
    public String callerName;
    /**
     * Set once per activity instance, so a newly created home screen checks for an open
     * transaction again.
     */
    public boolean recoveryChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        amountField = (EditText) findViewById(R.id.amount);
        payButton = (Button) findViewById(R.id.pay);
        payButton.setOnClickListener(this);
        resultView = (TextView) findViewById(R.id.result);

        // The extra key is the package name plus ".activity", the same key onOptionsItemSelected
        // writes for other screens. A missing tag becomes "" so the contentEquals checks cannot
        // fail on null.
        callerName = getIntent().getStringExtra(getPackageName() + ".activity");
        callerName = (callerName == null) ? "" : callerName;
        AppLog.log("MainActivity", "caller: " + callerName);
        if (callerName.contentEquals("Terms")) {
            showTerms();
        }
    }

    /**
     * The amount typed in euros ("12,50" or "12.50") in cents as a string ("1250"); null when it
     * is not an amount.
     */
    public final String amountInCents() {
        try {
            // Accepts a comma or a dot as the decimal mark. A thousands separator such as
            // "1.234,50" becomes "1.234.50", which throws and so returns null.
            BigDecimal euros = new BigDecimal(amountField.getText().toString().trim().replace(',', '.'));
            // Rejects zero, negatives and more than two decimals ("12.345"); "12.5" has scale 1
            // and passes.
            if (euros.signum() <= 0 || euros.scale() > 2) {
                return null;
            }
            // "12,5" becomes 12.5, then 1250 after moving the point, giving "1250"; "12.50" gives
            // the same.
            return euros.movePointRight(2).toBigInteger().toString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay) {
            String cents = amountInCents();
            if (cents == null) {
                Toast.makeText(this, R.string.alert_lib_32, Toast.LENGTH_LONG).show();
                return;
            }
            Intent payIntent = new Intent(this, PayActivity.class);
            payIntent.putExtra("com.alnolix.pos.external.pay.amount", cents);
            // The additional information the merchant confirmed goes with the payment as info1-6.
            if ("1".equals(AppPreferences.additionalInfoState)) {
                for (int i = 1; i <= 6; i++) {
                    payIntent.putExtra("com.alnolix.pos.external.pay.info" + i, AppPreferences.getOtherFunctionValue(i));
                }
            }
            startActivityForResult(payIntent, REQUEST_PAY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Prefers the result extra and falls back to the activity result code. A cancel with no
        // data therefore shows RESULT_CANCELED, which is 0.
        int result = data == null ? resultCode : data.getIntExtra("result", resultCode);
        AppLog.log("MainActivity", ">> request " + requestCode + " ResultCode: " + resultCode + " result: " + result);
        switch (requestCode) {
            case REQUEST_PAY:
                // Only RESULT_OK counts as success; any other code shows the failure text with the
                // result in brackets.
                resultView.setText(resultCode == RESULT_OK ? getString(R.string.alert_pay_01)
                        : getString(R.string.alert_pay_01_ko) + " (" + result + ")");
                break;
            case REQUEST_REVERSAL:
                resultView.setText(resultCode == RESULT_OK ? getString(R.string.transaction_message)
                        : getString(R.string.transaction_message18) + " (" + result + ")");
                break;
            default:
                break;
        }
    }

    /**
     * A transaction the terminal did and the app did not close (not yet sent to the back-office)
     * is recovered first, once per home screen: ReportCompleteNotDone shows it and its screens
     * send it.
     */
    @Override
    public void onPclConnected() {
        if (recoveryChecked) {
            return;
        }
        // Set on the UI thread before the worker starts, so later connect events skip the check
        // even when it finds nothing.
        recoveryChecked = true;
        new Thread() {
            @Override
            public void run() {
                // With no last transaction there is nothing to recover, and readTransactionStatus
                // is not called.
                if (terminal.core.getLastTransaction() == null) {
                    return;
                }
                final TransactionReturn trx = terminal.core.readTransactionStatus();
                // A null transaction type means the status holds no transaction to recover.
                if (trx.transactionType != null) {
                    // The recovery screen must be started from the UI thread, not from this
                    // worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(MainActivity.this, ReportCompleteNotDone.class).putExtra("trxret", trx));
                        }
                    });
                }
            }
        }.start();
    }

    public final void showTerms() {
        StringBuilder terms = new StringBuilder(getString(R.string.text_descr_terms));
        // Appends text_descr_terms_1, _2 and so on until a name is not found (id 0), so numbering
        // must have no gaps or later texts are skipped.
        for (int i = 1; ; i++) {
            int id = getResources().getIdentifier("text_descr_terms_" + i, "string", getPackageName());
            if (id == 0) {
                break;
            }
            terms.append("\n\n").append(getString(id));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_terms)
                .setMessage(terms.toString())
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.menu_last_payment:
                intent = new Intent(this, LastPaymentInfo.class);
                break;
            case R.id.menu_reversal:
                // A reversal needs its result, so it is started here with request 2 and returns
                // before the caller tag is added below.
                intent = new Intent(this, PayActivity.class);
                intent.setAction("com.alnolix.pos.external.reversal");
                startActivityForResult(intent, REQUEST_REVERSAL);
                return true;
            case R.id.menu_cashier:
                intent = new Intent(this, CassiereSettings.class);
                break;
            case R.id.menu_history:
                intent = new Intent(this, HistoryHome.class);
                break;
            case R.id.menu_merchant_profile:
                intent = new Intent(this, MerchantProfile.class);
                break;
            case R.id.menu_general_settings:
                intent = new Intent(this, GeneralSettings.class);
                break;
            case R.id.menu_other_functions:
                intent = new Intent(this, AltreFunzioni.class);
                break;
            case R.id.menu_additional_info:
                intent = new Intent(this, InformazioniAggiuntive.class);
                break;
            case R.id.menu_help:
                intent = new Intent(this, Help.class);
                break;
            case R.id.menu_help_customer:
                intent = new Intent(this, Help_customer.class);
                break;
            case R.id.menu_about:
                intent = new Intent(this, About.class);
                break;
            case R.id.menu_barcode:
                intent = new Intent(this, CaptureBarcode.class);
                break;
            case R.id.menu_read_card:
                intent = new Intent(this, ReadPayCardActivity.class);
                break;
            case R.id.menu_configuration:
                intent = new Intent(this, Wiz0.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Every screen opened from the menu gets caller "MainActivity". WizStep relays results
        // only for "PayActivity", so a wizard opened from here does not relay a result back.
        intent.putExtra(getPackageName() + ".activity", "MainActivity");
        startActivity(intent);
        return true;
    }
}
