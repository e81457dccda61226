/*
 * Collects a recipient e-mail and phone number and asks the terminal client to send the payment
 * receipt. onClick checks the fields and startSend opens the progress dialog. sendEmail then
 * builds the request objects on a worker thread, calls terminal.sendMailRequest and posts the
 * returned code to resultHandler on the main looper. For each code the handler opens PayResult or
 * RevResult, hands a result back through returnResult, updates the progress message or shows a
 * retry dialog. The storno, fromPayActivity and cvm_required extras and the caller name, read in
 * onCreate, decide where each outcome goes. AppPreferences holds mailSent and ticketText as shared
 * static state.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.AuthCredentials;
import unnamed.DialogHelper;
import unnamed.MailRequest;
import unnamed.TransactionParams;

/**
 * Attività che gestisce l'invio della ricevuta di pagamento via email
 */
public class PayMail
        extends AbsMPOSActivity
        implements View.OnClickListener,
        DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    public Button sendButton;
    public EditText phonePrefixField;
    public EditText phoneNumberField;
    public EditText emailField;
    /**
     * Read from the intent. If either this or a PayActivity caller name holds, returnResult
     * replies to the caller instead of opening a screen.
     */
    public boolean fromPayActivity;
    /**
     * merchantId and terminalId start null and are copied into the credentials only when both are
     * set.
     */
    public String merchantId = null;
    public String terminalId = null;
    /**
     * Set in onCreate to an empty string when the extra is missing, so the contentEquals calls
     * never meet null.
     */
    public String callerActivity;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    /**
     * Next screen for the success path: RevResult for a storno and PayResult otherwise, built in
     * onCreate.
     */
    public Intent resultIntent;
    /**
     * The launching intent itself, reused as the reply, so the caller gets back its own extras
     * plus result.
     */
    public Intent activityIntent;
    public int attemptCount = 0;
    public boolean transactionCancelled;
    public boolean storno;
    public byte[] signature;
    /**
     * Defaults to true when the intent has no cvm_required extra; only then is the signature
     * attached to the request.
     */
    public boolean cvmRequired;

    /**
     * Handler dei messaggi per aggiornare l'interfaccia utente
     */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {

        /**
         * Gestisce i messaggi in arrivo
         * @param msg Messaggio da gestire
         */
        @Override
        public void handleMessage(Message msg) {
            // Bound to the main looper, so codes posted from the send thread are handled where
            // dialogs and activity starts are allowed.
            super.handleMessage(msg);
            // what holds either the code returned by terminal.sendMailRequest or a validateEmail code (201,
            // 202). All senders use sendEmptyMessage, so arg1 is 0.
            switch (msg.what) {
                // Success. The two startActivityForResult routes leave this screen open, and
                // onActivityResult finishes it once the result screen answers.
                case 0: {
                    AppLog.info("PayMail", "case 0:");
                    showProgress(false);
                    // prepareSend clears mailSent. Only this success path sets it back to true.
                    AppPreferences.mailSent = true;
                    if (storno) {
                        startActivityForResult(resultIntent, 999999);
                    } else {
                        if (callerActivity.contentEquals("PayActivity")) {
                            AppLog.info("PayMail", "PayActivity TRUE case 0:");
                            resultIntent.putExtra(getPackageName() + ".activity", "PayActivity");
                            startActivityForResult(resultIntent, 500);
                        } else {
                            AppLog.info("PayMail", "PayActivity FALSE case 0:");
                            startActivity(resultIntent);
                            finish();
                            return;
                        }
                    }
                }
                break;
                // Codes 1, 2, 3, 151, 152, 171, 173 and 191 all close the progress dialog and go
                // through returnResult. They differ only in what is logged.
                case 1: {
                    AppLog.info("PayMail", "case 1:");
                    showProgress(false);
                    returnResult();
                }
                break;
                case 2: {
                    AppLog.info("PayMail", "case 2:");
                    showProgress(false);
                    returnResult();
                }
                break;
                case 3: {
                    AppLog.info("PayMail", "case 3:");
                    showProgress(false);
                    returnResult();
                }
                break;
                case 151: {
                    AppLog.info("PayMail", "case 151: "+getString(R.string.warning_merchant_connection));
                    showProgress(false);
                    returnResult();
                }
                break;
                case 152: {
                    AppLog.info("PayMail", "case 152: "+getString(R.string.pay_connection_timeout));
                    showProgress(false);
                    returnResult();
                }
                break;
                case 171: {
                    AppLog.info("PayMail", "case 171: "+getString(R.string.error_mail_initialization));
                    showProgress(false);
                    returnResult();
                }
                break;
                // 172 and 193 only change the progress message and leave the dialog open; nothing
                // else is started.
                case 172: {
                    AppLog.info("PayMail", "case 172: " + getString(R.string.busy_mail_msg));
                    updateProgressMessage(getString(R.string.busy_mail_msg));
                }
                break;
                case 173: {
                    AppLog.info("PayMail", "case 173: "+getString(R.string.error_mail_initialization_transaction));
                    showProgress(false);
                    returnResult();
                }
                break;
                case 191: {
                    AppLog.info("PayMail", "case 191: "+getString(R.string.warning_merchant_connection));
                    showProgress(false);
                    returnResult();
                }
                break;
                case 193: {
                    AppLog.info("PayMail", "case 193: " + getString(R.string.busy_loation_msg) + "\nTentativo: " + attemptCount);
                    updateProgressMessage(getString(R.string.busy_loation_msg));
                }
                break;
                // Codes 201 and 202 come only from validateEmail. Retry in this dialog presses
                // the send button again, so the fields are checked anew. Cancel does nothing,
                // because onClick only handles BUTTON_POSITIVE.
                case 201: {
                    showErrorDialog(getString(R.string.error_invalid_email_address));
                    AppLog.info("PayMail", "case 201: " + getString(R.string.error_invalid_email_address));

                }
                break;
                case 202: {
                    showErrorDialog(getString(R.string.error_invalid_email_empty));
                    AppLog.info("PayMail", "case 202: " + getString(R.string.error_invalid_email_empty));
                }
                break;
                // 5 brings the progress dialog back.
                case 5: {
                    AppLog.info("PayMail", "case 5:");
                    showProgress(true);
                }
                break;
                // Unknown codes are only logged, and any progress dialog stays on screen.
                default: {
                    AppLog.error("PayMail", "default: " + msg.what);
                }
                break;
            }
        }
    };

    /**
     * Prefills from the stored other-function values 15 and 16. A null leaves the field as the
     * layout set it.
     */
    public final void loadSavedFields() {
        String email = AppPreferences.getOtherFunctionValue(15);
        String phoneNumber = AppPreferences.getOtherFunctionValue(16);

        if (email != null) {
            emailField.setText(email);
        }

        if (phoneNumber != null) {
            phoneNumberField.setText(phoneNumber);
        }
    }

    /**
     * Prepara i dati da inviare
     */
    public final void prepareSend() {
        AppPreferences.mailSent = false;
        // Runs on the UI thread before the worker starts, so ticketText is set before
        // terminal.sendMailRequest is called.
        AppPreferences.ticketText = terminal.getTicketLines();
    }

    /**
     * Mostra o nasconde il dialogo di attesa
     *
     * @param show <b>true</b> per mostrare<br/>
     *             <b>false</b> per nascondere
     */
    public final void showProgress(boolean show) {
        // The dialog is built once and reused, so later calls only show it again. Every
        // showProgress(false) call in this class runs after startSend has built it.
        if (show) {
            if (progressDialog == null)
                progressDialog = DialogHelper.showProgress(this,
                        R.string.pay_mail_progress_title,
                        R.string.pay_mail_progress_message,
                        android.R.drawable.ic_dialog_alert,
                        false,
                        this);
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Aggiorna il messaggio nel dialogo di attesa
     *
     * @param message Messaggio da visualizzare
     */
    public final void updateProgressMessage(String message) {
        // A message that arrives while no dialog is showing is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
        }
    }

    /**
     * Ritorna l'esito dell'operazione alla attività chiamante
     */
    public final void returnResult() {
        // The caller gets "result" through setResult. For a storno it is 20 when reversalResult is 20
        // or 23. For a sale it is 20 when the stored payment result is 20. In every other case it is 0.
        if (fromPayActivity || callerActivity.contentEquals("PayActivity")) {
            if (storno) {
                if (AppPreferences.reversalResult == 20 ||
                        AppPreferences.reversalResult == 23)
                    activityIntent.putExtra("result", 20);
                else
                    activityIntent.putExtra("result", 0);
            } else {
                if (AppPreferences.getPayResultCode() == 20)
                    activityIntent.putExtra("result", 20);
                else
                    activityIntent.putExtra("result", 0);
            }
            // Finishing after setResult delivers this intent to the caller's onActivityResult.
            setResult(RESULT_OK, activityIntent);
        } else {
            // With no caller waiting for a result, the screen moves on just as the success case of
            // the handler does, so a failed send still reaches the result screen.
            if (storno) {
                startActivityForResult(resultIntent, 999999);
                return;
            } else if (callerActivity.contentEquals("PayActivity")) {
                resultIntent.putExtra(getPackageName() + ".activity", "PayActivity");
                startActivityForResult(resultIntent, 500);
                return;
            } else {
                startActivity(resultIntent);
            }
        }

        finish();
    }

    /**
     * Attiva l'invio della mail
     */
    public final void sendEmail() {
        prepareSend();
        Thread sendThread = new Thread() {
            @Override
            public void run() {
                MailRequest emailRequest = new MailRequest();

                // The fields are read inside the worker, so their values are taken at send time.
                emailRequest.recipientEmail = emailField.getText().toString();
                // Prefix and number are joined with no separator: "+1" and "5550100" give
                // "+15550100", and two empty fields give an empty string.
                emailRequest.recipientMobile = phonePrefixField.getText().toString()
                        + phoneNumberField.getText().toString();
                // signature comes from the intent and is null when that extra was absent.
                if (cvmRequired) {
                    emailRequest.signature = signature;
                }

                AuthCredentials authentication = new AuthCredentials();
                if (merchantId != null && terminalId != null) {
                    authentication.latitude = merchantId;
                    authentication.longitude = terminalId;
                }
                // barcode and memo are always sent as empty strings.
                authentication.barcode = "";
                authentication.memo = "";

                // The six parameter fields map one to one to the stored other-function values 1 to
                // 6.
                TransactionParams params = new TransactionParams();
                params.field1 = AppPreferences.getOtherFunctionValue(1);
                params.field2 = AppPreferences.getOtherFunctionValue(2);
                params.field3 = AppPreferences.getOtherFunctionValue(3);
                params.field4 = AppPreferences.getOtherFunctionValue(4);
                params.field5 = AppPreferences.getOtherFunctionValue(5);
                params.field6 = AppPreferences.getOtherFunctionValue(6);

                // Send the e-mail
                int sendCode = terminal.sendMailRequest(emailRequest, authentication, params);

                // Hand the result code to the handler
                resultHandler.sendEmptyMessage(sendCode);
            }
        };
        sendThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the child answers RESULT_OK, its result extra, default 0, is copied into the reply.
        if (resultCode == RESULT_OK) {
            int dataAsInt = data.getIntExtra("result", 0);
            activityIntent.putExtra("result", dataAsInt);
            setResult(RESULT_OK, activityIntent);
            AppLog.info("PayMail", ">> ResultCode: " + resultCode + " data: " + dataAsInt);
        } else if (requestCode == 999999) {
            // When the RevResult child answers with anything else, its data is passed through
            // unchanged as RESULT_OK.
            setResult(RESULT_OK, data);
        } else {
            // Every other case replies RESULT_CANCELED. A missing data intent or result extra
            // gives 1; for example, request 500 returning RESULT_CANCELED with null data yields
            // result 1.
            int dataAsInt = data == null ? 1 : data.getIntExtra("result", 1);
            activityIntent.putExtra("result", dataAsInt);
            setResult(RESULT_CANCELED, activityIntent);
            AppLog.info("PayMail", ">> ResultCode: " + resultCode + " data: " + dataAsInt);
        }
        // Each branch ends here, closing this screen once the result screen it started has
        // answered.
        finish();
    }

    /**
     * Gestisce la pressione del tasto indietro
     */
    @Override
    public void onBackPressed() {
        // Back never calls super, so it never leaves on its own. With a PayActivity caller it
        // opens PaySignature when the sale is not cancelled, is not a storno and needs a CVM. For
        // other callers it finishes only under that same condition, and otherwise does nothing.
        if (callerActivity.contentEquals("PayActivity")) {
            if (!transactionCancelled && !storno && cvmRequired) {
                resultIntent = new Intent(this, PaySignature.class);
                resultIntent.putExtra(getPackageName() + ".activity", "PayActivity");
                startActivityForResult(resultIntent, 500);
            }
        } else if (!transactionCancelled && !storno && cvmRequired) {
            finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onClick(sendButton);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_mail_sendbtn: {
                // A phone number of 1 to 8 characters is rejected before anything else, while an
                // empty one or one of 9 or more passes. For example, "12345" shows the alert.
                if ((String.valueOf(phoneNumberField.getText()).length() > 0) &&
                        (String.valueOf(phoneNumberField.getText()).length() < 9)) {
                    DialogHelper.showAlert(this,
                            R.string.error_dialog_title,
                            R.string.phone_number_error,
                            R.string.ok);
                    return;
                }
                // The e-mail result blocks the send only when the phone number is empty. A
                // 10-digit number with an empty e-mail goes ahead, while both empty posts 202.
                // Trimming turns an e-mail of spaces into "", so it also gives 202.
                int validateEmailResult = validateEmail(emailField.getText().toString().trim());
                if (validateEmailResult != 200 &&
                        String.valueOf(phoneNumberField.getText()).length() == 0) {
                    resultHandler.sendEmptyMessage(validateEmailResult);
                    return;
                }
                startSend();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_mail);
        sendButton = ((Button) findViewById(R.id.pay_mail_sendbtn));
        sendButton.setOnClickListener(this);
        if (getIntent() != null) {
            fromPayActivity = getIntent().getBooleanExtra("fromPayActivity", false);
            storno = getIntent().getBooleanExtra("storno", false);
            transactionCancelled = getIntent().getBooleanExtra("transazione_annullata", false);
            cvmRequired = getIntent().getBooleanExtra("cvm_required", true);
            signature = getIntent().getByteArrayExtra("signature");
        }
        TextView saleCode = (TextView) findViewById(R.id.sale_code);
        TextView saleResult = (TextView) findViewById(R.id.sale_result);
        TextView saleAmount = (TextView) findViewById(R.id.sale_amount);
        emailField = ((EditText) findViewById(R.id.pay_mail_destination));

        phoneNumberField = ((EditText) findViewById(R.id.pay_mail_phone_number));
        phonePrefixField = ((EditText) findViewById(R.id.pay_mail_phone_prefix));
        loadSavedFields();
        // The revret extra and fromPayActivity are copied onto the RevResult intent, so that
        // screen gets what the caller passed in.
        if (storno) {
            resultIntent = new Intent(new Intent(this, RevResult.class));
            resultIntent.putExtra("revret", getIntent().getSerializableExtra("revret"));
            resultIntent.putExtra("fromPayActivity", fromPayActivity);
        } else {
            // Both branches build the same PayResult intent.
            if (transactionCancelled)
                resultIntent = new Intent(new Intent(this, PayResult.class));
            else
                resultIntent = new Intent(new Intent(this, PayResult.class));
        }

        activityIntent = getIntent();
        String tmpCallerActivity = activityIntent.getStringExtra(getPackageName() + ".activity");
        callerActivity = tmpCallerActivity == null ? "" : tmpCallerActivity;
    }

    /**
     * Mostra un dialogo di errore
     *
     * @param message Messaggio da visualizzare
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error_dialog_title));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The dialog cannot be dismissed with back or by tapping outside; both buttons report to
        // onClick(DialogInterface, int).
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(getString(R.string.retry_title), this);
        builder.setNegativeButton(getString(R.string.cancel_title), this);
        // Display the Dialog:
        alertDialog = builder.create();
        alertDialog.show();
    }

    public final void retrySend() {
        sendEmail();
    }

    /**
     * Verifica la validità dell'indirizzo di email
     *
     * @param email Indirizzo da provare
     * @return Valore che sintetizza l'esito della verifica
     */
    public final int validateEmail(String email) {
        // 200 means accepted. The checks run in order: an empty string gives 202, and a mismatch
        // with Android's EMAIL_ADDRESS pattern gives 201, so "abc" gives 201.
        int result = 200;
        if (email.equals(""))
            result = 202;
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            result = 201;

        return result;
    }

    /**
     * Handler del pulsante di conferma dell'invio della ricevuta
     */
    public final void startSend() {
        // The dialog is shown before the worker starts, so whatever code the handler receives, the
        // dialog already exists.
        showProgress(true);
        // Both branches end in sendEmail, because retrySend only forwards to it.
        if (AppPreferences.isGeoEnabled())
            retrySend();
        else {
            sendEmail();
        }
    }
}
