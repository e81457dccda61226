/*
 * Shows the outcome of the last terminal transaction. Once the terminal client is attached,
 * loadResult queries it on a worker thread and posts the answer back to the UI thread. There it
 * fills resultText or, for one code, leaves for the home flow. The progress dialog opened in
 * onStart is dismissed once a result has been handled. Back and the terms button each open
 * MainActivity with a different screen name in the extra and finish this screen.
 */
package com.alnolix.pos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnolix.export.PCLIAE87;

import unnamed.AmountFormatter;
import unnamed.DialogHelper;
import unnamed.PayReturnData;

public class LastPaymentInfo
        extends AbsMPOSActivity
        implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    public TextView resultText;
    public Button termsButton;
    public ProgressDialog progressDialog;
    public Intent nextIntent;
    /**
     * Stays null until the first queryStatus returns, and onTerminalAttached uses that to choose
     * between loading and only closing the dialog. It is written on the worker thread and read in
     * the runnable that thread posts to the UI thread.
     */
    public PayReturnData paymentResult;

    @Override
    public void onTerminalAttached(PCLIAE87 client) {
        super.onTerminalAttached(client);
        // A reattach after the result is known does not query again.
        if (paymentResult == null) {
            if (!terminal.isConnected()) {
                // When the client is not yet connected, the load runs once after 3000 ms without
                // checking the connection again. new Handler() binds to the looper of the calling
                // thread.
                Handler delayedStartHandler = new Handler();
                delayedStartHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadResult();
                    }
                }, 3000);
            } else {
                loadResult();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void loadResult() {
        Thread lastTransactionThread = new Thread() {
            @Override
            public void run() {
                // The query runs on this worker thread. The view updates go through runOnUiThread
                // because views may only be changed on the UI thread.
                paymentResult = terminal.queryStatus();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 96 closes this screen and returns to Wiz0, and 9 shows the timeout
                        // text plus a notice. 20 shows the annullata text, and any other code is
                        // formatted by AmountFormatter and left-aligned. For example, result 20
                        // gives centered text and no notice.
                        if (paymentResult.result == 96) {
                            finish();
                            // finish only schedules the close, so the next screen can still be
                            // started here.
                            returnToMain();
                        } else if (paymentResult.result == 9) {
                            resultText.setGravity(Gravity.CENTER);
                            resultText.setText(R.string.last_transaction_timeout);
                            DialogHelper.showNotice(LastPaymentInfo.this);
                        } else if (paymentResult.result == 20) {
                            resultText.setGravity(Gravity.CENTER);
                            resultText.setText(R.string.last_transaction_annullata);
                        } else {
                            resultText.setGravity(Gravity.START);
                            resultText.setText(AmountFormatter.formatMessage(paymentResult, LastPaymentInfo.this));
                        }
                        // Reached for every code, 96 included; a failed dismiss only prints the
                        // stack trace.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        lastTransactionThread.start();
    }

    public final void returnToMain() {
        Intent returnIntent = new Intent(this, Wiz0.class);
        // CLEAR_TOP removes the activities above an existing Wiz0 in the task instead of stacking
        // another one on top.
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        returnIntent.putExtra(getPackageName() + ".activity", "MainActivity");

        startActivity(returnIntent);
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen: it opens MainActivity with the
        // Help_customer name and closes this one.
        nextIntent = new Intent(this, MainActivity.class);
        nextIntent.putExtra(getPackageName() + ".activity", "Help_customer");
        startActivity(nextIntent);
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        // Only the terms button is matched here; other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.terms_page_b: {
                nextIntent = new Intent(this, MainActivity.class);
                nextIntent.putExtra(getPackageName() + ".activity", "Terms");
                startActivity(nextIntent);
                finish();
                break;
            }
        }
    }

    /**
     * Inizializza le risorse necessarie
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.last_payment_info);

        Intent activityIntent = getIntent();
        boolean fromPayActivity  = activityIntent.getBooleanExtra("fromPayActivity", false);

        resultText = ((TextView) findViewById(R.id.result_tx));
        TextView saleCode = (TextView) findViewById(R.id.sale_code);
        TextView amount = (TextView) findViewById(R.id.sale_result);
        termsButton = ((Button) findViewById(R.id.terms_page_b));
        // Clicks reach onClick, which picks the button by its id.
        termsButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Avoids a second dialog when onStart runs while one is still showing. The dialog stays up
        // until a result is loaded, or until onTerminalAttached finds one already loaded.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogHelper.showProgress(this,
                    R.string.attendere_titolo,
                    R.string.attendere_messaggio_aggiornamento,
                    0,
                    false,
                    null);
        }
    }
}
