/*
 * Runs a card-payment reversal on the attached POS terminal and sends the outcome to a result
 * screen or back to the caller. A wait dialog is shown on start. When the terminal attaches,
 * fetchResult queries its status off the UI thread and updates messageView on the UI thread.
 * Pressing the green button calls sendRevRequest, which runs the reversal on a background thread
 * and posts the terminal's code to handler. handler turns each code into an alert, the result
 * screen, or a finish with result 20. revResult, response, awaitingConfirm and progressDialog are
 * shared by these threads, callbacks and dialogs.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnolix.export.PCLIAE87;

import unnamed.AmountFormatter;
import unnamed.DialogHelper;
import unnamed.PayReturnData;
import unnamed.PosStateHelper;
import unnamed.AppPreferences;
import unnamed.ReversalResult;

public class RevReport extends AbsMPOSActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Starts as the reversal trigger. Once status 9 or 20 has been shown, it is relabelled OK and
     * onClick treats it as an exit.
     */
    private Button confirmButton; // verde
    private TextView messageView;
    /**
     * fromPayActivity comes from the intent and decides whether outcomes are returned to the
     * caller or shown here. awaitingConfirm is set only by handler case 20 and consumed by the
     * alert's OK button.
     */
    private boolean fromPayActivity, awaitingConfirm;
    /**
     * Status from queryStatus. Once it is non-null, a later onTerminalAttached skips a second
     * query.
     */
    private PayReturnData response;
    /**
     * Written by the reversal thread before it posts its message, then read on the UI thread by
     * handler, the alert button and openResultScreen.
     */
    private ReversalResult revResult;

    /**
     * Holds either the onStart wait dialog or the confirm prompt. Both share this field, so
     * showProgress(false) dismisses whichever was opened last.
     */
    private ProgressDialog progressDialog;

    /**
     * true opens a fresh confirm prompt on each call. false dismisses the prompt and clears the
     * field, so a repeated false does nothing.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(this, "Storno", Html.fromHtml("Per confermare lo storno, premi il tasto <big><b>\"Verde\"</b></big> sul POS."), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // Cancelling with back calls onCancel, which reopens the prompt. The prompt therefore
            // stays until handler closes it.
            progressDialog.setOnCancelListener(this);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * The status query runs on a new thread. The views are only touched inside runOnUiThread.
     */
    private void fetchResult() {
        new Thread() {
            @Override
            public void run() {
                response = terminal.queryStatus();
                RevReport.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 96 leaves for the main screen. Codes 9 and 20 show
                        // transaction_message10 centred and relabel the button OK, and 9 also
                        // shows a notice. Any other code shows the formatted response
                        // left-aligned.
                        if (response.result == 96) {
                            finish();
                            goToMain();
                        } else if (response.result == 9) {
                            messageView.setGravity(Gravity.CENTER);
                            messageView.setText(R.string.transaction_message10);
                            DialogHelper.showNotice(RevReport.this);
                            confirmButton.setText(R.string.message_ok);
                        } else if (response.result == 20) {
                            messageView.setGravity(Gravity.CENTER);
                            messageView.setText(R.string.transaction_message10);
                            confirmButton.setText(R.string.message_ok);
                        } else {
                        	messageView.setGravity(Gravity.START);
                            messageView.setText(AmountFormatter.formatResponse(response, RevReport.this));
                        }
                        // If progressDialog is already null here, the exception is caught and
                        // logged, and the text set above stays on screen.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Message codes are the terminal's result, plus 100 to show the waiting dialog. Codes not
     * listed here close it and show the terminal's message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // In every case except 100 the prompt is dismissed first. Most cases then show one
            // fixed string. For example, terminal code 6 shows transaction_message7.
            switch (msg.what) {
                // Success. The stored last payment amount is registered as reversed. Code 0 is
                // stored so RevResult uses storno_message3. Then the result screen opens.
                case 0:
                    showProgress(false);
                    final float reversedAmount = AppPreferences.getLastPaymentAmountFloat().floatValue();
                    PosStateHelper.registerReversal(reversedAmount);
					AppPreferences.setReversalResultCode(0);
                    openResultScreen("Storno Eseguito");
                    break;
                case 1:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message17));
                    break;
                case 2:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message22));
                    break;
                case 5:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message18));
                    break;
                case 6:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message7));
                    break;
                case 7:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message8));
                    break;
                // Code 9 only closes the prompt and shows no alert, so the current screen stays as
                // it is.
                case 9:
                	showProgress(false);
                    break;
                case 10:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message11));
                    break;
                case 17:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message31));
                    break;
                case 18:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message32));
                    break;
                case 19:
                    showProgress(false);
                    showAlert(getString(2131558452));
                    break;
                // If the caller is the payment screen, the caller gets result 20 and no alert is
                // shown. Otherwise the alert text is the terminal's message when revResult can be
                // read, and transaction_message33 when it cannot.
                case 20:
                    showProgress(false);
                    String rev = getString(R.string.transaction_message33);
                    try {
                        // A non-empty firstLine means the terminal returned a receipt.
                        // awaitingConfirm makes the alert's OK button open the result screen
                        // instead of going back. The stored code 20 selects storno_message2 in
                        // RevResult.
                        if (revResult.firstLine != null && revResult.firstLine.length() > 0) {
                            awaitingConfirm = true;
                            AppPreferences.setReversalResultCode(20);
                        } else {
                            awaitingConfirm = false;
                        }
                        rev = revResult.message;
                        // The match ignores case, so "Transazione Annullata 03" is also shown as
                        // "TRANSAZIONE ANNULLATA".
                        if ("transazione annullata 03".equalsIgnoreCase(rev)) {
                            rev = "TRANSAZIONE ANNULLATA";
                        }
                    } catch (Exception ex) {
                    }
                    if (fromPayActivity) {
                        finishWithResult(20);
                        return;
                    }
                    showAlert(rev);
                    break;
                case 23:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message24));
                    break;
                case 24:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message25));
                    break;
                case 25:
                    showProgress(false);
                    showAlert(getString(R.string.transaction_message27));
                    break;
                case 32:
                    showProgress(false);
                    showAlert(getString(2131558457));
                    break;
                case 100:
                    showProgress(true);
                    break;
                // Any code without its own case, such as 3, shows the terminal's own message
                // unchanged.
                default:
                    showProgress(false);
                    showAlert(revResult.message);
                    break;
            }
        }
    };

    /**
     * Message 100 is sent first so the waiting dialog is up before the blocking reversal call. The
     * result is also kept in AppPreferences.reversalResult, which RevResult.onBackPressed reads.
     */
    private void sendRevRequest() {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(100);
                revResult = terminal.reverseTransaction();
                AppPreferences.reversalResult = revResult.result;
                // On success, handler case 0 opens the result screen. Outside the payment flow,
                // this thread also finishes the activity.
                if (revResult.result == 0) {
                    handler.sendEmptyMessage(0);
                    if (!fromPayActivity) {
                        finish();
                    }
                    interrupt();
                } else {
                    // Every non-zero code is posted as the message's what, so handler cases match
                    // terminal codes one to one.
                    handler.sendEmptyMessage(revResult.result);
                }
            }
        }.start();
    }

    /**
     * CLEAR_TOP removes activities above an existing Wiz0 in the task. The extra names
     * MainActivity as the screen to show next.
     */
    private void goToMain() {
        Intent mainIntent = new Intent(this, Wiz0.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra(this.getPackageName() + ".activity", "MainActivity");
        startActivity(mainIntent);
        this.finish();
    }

    /**
     * A reattach after a status or reversal result only closes the wait dialog, so the terminal is
     * not queried twice. Otherwise the query runs at once if the terminal is connected, or after
     * 3000 ms if it is not.
     */
    @Override
    public void onTerminalAttached(PCLIAE87 pos) {
        super.onTerminalAttached(pos);
        if (revResult != null || response != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return;
        }
        if (!terminal.isConnected()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchResult();
                }
            }, 3000L);
        } else {
            fetchResult();
        }
    }

    /**
     * 9999 is openResultScreen's request code. RevTransactionResult's answer is passed unchanged
     * to this activity's caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * From the payment screen, back reports result 20 with RESULT_CANCELED. Otherwise it is normal
     * back navigation.
     */
    @Override
    public void onBackPressed() {
        if (fromPayActivity) {
            finishWithResult(20);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // keep waiting for the confirmation on the POS
        showProgress(true);
    }

    /**
     * Once transaction_message10 is on screen, the button only closes this screen. Otherwise a
     * reversal is sent only while the terminal is connected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.verdebutton) {
            if (messageView.getText().equals(getString(R.string.transaction_message10))) {
                finish(); //confirm and exit
            } else if (terminal.isConnected()) {
                sendRevRequest();
            } else {
                showAlert(getString(R.string.message_connectionError));
            }
        }
    }

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_revreport);

        // Defaults to false, meaning the screen was opened directly rather than from a payment.
        fromPayActivity = getIntent().getBooleanExtra("fromPayActivity", false);

        messageView = (TextView) findViewById(R.id.messageView);
        confirmButton = (Button) findViewById(R.id.verdebutton);
        confirmButton.setOnClickListener(this);

        TextView statot = (TextView) findViewById(R.id.statot);
        TextView descstatot = (TextView) findViewById(R.id.descstatot);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows a wait dialog until the POS answers. onTerminalAttached or fetchResult dismisses it.
        if (progressDialog == null || progressDialog.isShowing() == false) {
            progressDialog = DialogHelper.showProgress(this, R.string.transaction_message6,
                    R.string.transaction_message34, 0, false, null);

        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK opens the result screen when case
     * 20 found a receipt, and otherwise calls onBackPressed.
     */
    private void showAlert(String message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setCancelable(false)
                .setTitle(getString(R.string.title_info))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (awaitingConfirm) {
                            openResultScreen(revResult.message);
                            awaitingConfirm = false;
                        } else {
                            onBackPressed();
                        }
                    }
                });
        // Any earlier alert is closed before the field is replaced, so only one alert is on
        // screen.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = builder.create();
        alertDialog.show();
    }

    private AlertDialog alertDialog;

    /**
     * Starts RevTransactionResult with the message, the pay flag and revResult. Outside the
     * payment flow this activity finishes at once. Inside it, this activity stays open to forward
     * the 9999 result.
     */
    private void openResultScreen(String message) {
        Intent intent = new Intent(this, RevTransactionResult.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("rev_message", message);
        intent.putExtra("fromPayActivity", fromPayActivity);
        intent.putExtra("revret", revResult);
        startActivityForResult(intent, 9999);
        if (!fromPayActivity) {
            finish();
        }
    }

    /**
     * Used with 20 here. It reports RESULT_CANCELED with the code in the "result" extra.
     */
    private void finishWithResult(int result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_CANCELED, data);
        finish();
    }

}
