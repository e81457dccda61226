package com.alnolix.pos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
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
 * Screen that collects an e-mail address and/or phone number and sends the mail request for a
 * payment or a reversal ("storno"). It then opens the result screen or returns a result to the
 * caller, and handles its own dialog clicks and cancels.
 */
public class PayMailCompleteNotDone extends AbsMPOSActivity
        implements View.OnClickListener,
        DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener {

    public EditText emailField;
    public EditText prefixField;
    public EditText phoneField;
    public Button confirmButton;
    public AlertDialog alertDialog;
    public ProgressDialog progressDialog;
    public Intent mainIntent;
    public Intent resultIntent;
    public Intent returnIntent;
    public String callerActivity;
    public int attempts = 0;
    /**
     * Copied into the request credentials only when both username and password are non-null.
     */
    public String username = null;
    public String password = null;
    public boolean storno;
    public boolean cancelledTransaction;
    public byte[] signature;
    public boolean cvmRequired;
    public boolean fromPayActivity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //set current activity content from layout file
        setContentView(R.layout.activity_pay_mail);
        //initialize activity controls
        confirmButton = findViewById(R.id.mailButton);
        confirmButton.setOnClickListener(this);

        if (getIntent() != null) {
            // When true, finishFlow returns a result to the caller instead of opening the result
            // screen.
            fromPayActivity = getIntent().getBooleanExtra("fromPayActivity", false);
            storno = getIntent().getBooleanExtra("storno", false);
            cancelledTransaction = getIntent().getBooleanExtra("transazione_annullata", false);
            // Defaults to true, so the signature is attached unless the caller turns it off.
            // PayReport passes false for payments without a signature.
            cvmRequired = getIntent().getBooleanExtra("cvm_required", true);
            // Null when the caller passes no signature.
            signature = getIntent().getByteArrayExtra("signature");
        }

        //initialize activity TextViews
        TextView printResultHeader = findViewById(R.id.payResultHeader);
        TextView printResultSubheader = findViewById(R.id.payResultSubheader);
        TextView printResultMessage = findViewById(R.id.mailMessageTextView);

        emailField = findViewById(R.id.emailEditText);
        phoneField = findViewById(R.id.phoneEditText);
        prefixField = findViewById(R.id.phonePrefixEditText);

        mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra(getPackageName() + ".activity", "PayMail");

        if (storno) {
            resultIntent = new Intent(new Intent(this, ResultCompleteDone.class));
            // The reversal result is forwarded only on the storno path.
            resultIntent.putExtra("revret",getIntent().getSerializableExtra("revret"));
            resultIntent.putExtra("fromPayActivity", fromPayActivity);
        }
        else {
            if (cancelledTransaction) {
                resultIntent = new Intent(new Intent(this, ResultCompleteDone.class));
            }
            else {
                 resultIntent = new Intent(new Intent(this, ResultCompleteDone.class));
            }
        }

        // returnIntent is the launching intent itself, so results put on it go back to the caller
        // along with the original extras.
        returnIntent = getIntent();
        String temp = returnIntent.getStringExtra(getPackageName()+".activity");
        // An absent caller name becomes "", so the later contentEquals calls never receive null.
        callerActivity = (temp == null) ? "" : temp;

        // FLAG_SECURE keeps this screen, which holds customer contact data, out of screenshots and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

    }

    /**
     * Method called when the user presses the confirm button <br>
     * A phone number shorter than 9 digits is rejected. Without a phone number the e-mail address
     * must be valid, otherwise its error code is posted to the handler; else the request is sent.
     * @param v
     */
    @Override
    public void onClick(View v){
        switch(v.getId()) {

            case R.id.mailButton:
                // A non-empty phone number shorter than 9 characters is rejected. An empty phone
                // field is allowed.
                if( (String.valueOf(phoneField.getText())).length()>0 &&
                        (String.valueOf(phoneField.getText())).length()<9 ){
                    DialogHelper.showAlert(this, R.string.alert_dialog_title,
                            R.string.phone_null_error, R.string.dialog_positive_button);
                    break;
                }

                // CHECK THE E-MAIL
                String mail = emailField.getText().toString().trim();
                int res = validateEmail(mail);
                // The e-mail error is raised only when the phone field is empty, so with a phone
                // number the request goes ahead whatever the address holds. Codes 201 and 202 open
                // an alert whose confirm button calls confirmPayment.
                if((res!=200) && (String.valueOf(phoneField.getText())).length()==0){
                    messageHandler.sendEmptyMessage(res);
                    break;
                }
                // CONFIRM PAYMENT
                confirmPayment();

                break;
        }
    }

    /**
     * Method called after pressing the confirm button<br>
     * Shows the progress dialog and sends the request to the system
     */
    public final void confirmPayment(){
        showProgressDialog(true);

        // Both branches end in sendPaymentRequest.
        if (AppPreferences.isGeoEnabled()) {
            retryPaymentRequest();
        } else
            sendPaymentRequest();
    }

    /**
     * Sends the mail request on a background thread and posts the returned code to the handler
     */
    public final void sendPaymentRequest() {
        // prepara i parametri da passare al terminal
        resetPaymentState();

        // lancia il thread
        new Thread(){
            public void run() {
                MailRequest mr = new MailRequest();
                mr.recipientEmail = emailField.getText().toString();
                // The prefix and number are joined with no separator, e.g. "+39" + "123456789"
                // gives "+39123456789".
                mr.recipientMobile = prefixField.getText().toString() + phoneField.getText().toString();
                // The signature is attached only when CVM is required; otherwise signature keeps the
                // MailRequest default.
                if (cvmRequired) {
                    mr.signature = signature;
                }

                // preparo le credenziali
                AuthCredentials ac = new AuthCredentials();

                if ((username != null) && (password != null)) {
                    ac.latitude = username;
                    ac.longitude = password;
                }

                // The user group and auth string are always sent empty.
                ac.barcode = "";
                ac.memo = "";

                // preparo i parametri della transazione
                TransactionParams tp = new TransactionParams();
                // "Other function" slots 1 to 6 map onto the transaction parameters in this fixed
                // order.
                tp.field1 = AppPreferences.getOtherFunctionValue(1);
                tp.field2 = AppPreferences.getOtherFunctionValue(2);
                tp.field3 = AppPreferences.getOtherFunctionValue(3);
                tp.field4 = AppPreferences.getOtherFunctionValue(4);
                tp.field5 = AppPreferences.getOtherFunctionValue(5);
                tp.field6 = AppPreferences.getOtherFunctionValue(6);

                int result = terminal.sendMailRequest(mr, ac, tp);
                // The code is posted to messageHandler so that dialog and activity work runs on
                // the thread that created the handler, not on this worker thread.
                messageHandler.sendEmptyMessage(result);
            }
        }.start();
    }



    /**
     * Passes the result of the started activity back to the caller and finishes
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int res;
        // On RESULT_OK the child's "result" (default 0) is passed back to this screen's caller.
        if (resultCode == RESULT_OK) {
            res = data.getIntExtra("result", 0);
            returnIntent.putExtra("result", res);
            setResult(RESULT_OK, returnIntent);
            AppLog.debug("PayMail", ">> ResultCode: " + resultCode + " data: " + res);
        }
        else {
            switch (requestCode) {
                // 999999 is the request code used for the reversal result screen. Its data is
                // passed back unchanged with RESULT_OK, whatever the child returned.
                case 999999:
                    setResult(RESULT_OK, data);
                    break;
                default:
                    // Other non-OK returns default to result 1 and are reported as
                    // RESULT_CANCELED.
                    res = data == null ? 1 : data.getIntExtra("result", 1);
                    returnIntent.putExtra("result", res);
                    setResult(RESULT_CANCELED, returnIntent);
                    AppLog.debug("PayMail", ">> ResultCode: " + resultCode + " data: " + res);
                    break;
            }
        }
        // Always finishes, so this screen never stays below the result screen.
        finish();
    }

    /**
     * Shows or hides the progress dialog shown while the request is sent
     * @param visible
     */
    public final void showProgressDialog(boolean visible){
        if(visible) {
            // The dialog is created once and reused on later shows.
            if (progressDialog == null)
                progressDialog = DialogHelper.showProgress(this,
                        R.string.mail_progress_dialog_title,
                        R.string.mail_progress_dialog_message,
                        android.R.drawable.ic_dialog_alert,
                        false,
                        this);
            progressDialog.show();
        } else {
            // Hiding expects an earlier call with visible true to have created the dialog.
            progressDialog.dismiss();
        }
    }

    /**
     * Updates the message of the progress dialog while it is showing
     * @param message
     */
    public final void updateProgressMessage(String message) {
        // Updates only while the dialog is showing, so 172 or 193 codes that arrive after it is
        // dismissed change nothing.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.setMessage(message);
    }

    /**
     * Method that performs the flow to finish the current activity <br>
     * Returns the result to the caller when called from PayActivity, otherwise starts the result activity.
     */
    public final void finishFlow() {
        if (fromPayActivity || callerActivity.contentEquals("PayActivity")) {
            // storno
            if (storno) {
                // Reversal: the result is 20 when AppPreferences.reversalResult is 20 or 23, otherwise
                // 0. Payment: the result is 20 only when the stored payment result is 20. The request's own
                // failure code is never returned.
                if (AppPreferences.reversalResult == 20 || AppPreferences.reversalResult==23) {
                    returnIntent.putExtra("result", 20);
                }
                else {
                    returnIntent.putExtra("result", 0);
                }
            }
            // payment
            else {
                // se il return code e' 20
                int rc = AppPreferences.getPayResultCode();
                if (rc == 20) {
                    returnIntent.putExtra("result", 20);
                } else {
                    returnIntent.putExtra("result", 0);
                }
            }
            setResult(RESULT_OK, returnIntent);
        } else {
            if (storno) {
                // A for-result launch returns early. onActivityResult finishes this screen once
                // the child returns.
                startActivityForResult(resultIntent, 999999);
                return;
            }
            else {
                if (callerActivity.contentEquals("PayActivity")) {
                    resultIntent.putExtra(getPackageName() + ".activity", "PayActivity");
                    startActivityForResult(resultIntent, 500);
                    return;
                } else {
                    // A plain launch falls through to finish below.
                    startActivity(resultIntent);
                }
            }
        }
        finish();
    }



    /**
     * Method that shows an alert dialog whose positive button sends the request again
     * @param msg user message to show
     */
    public final void showAlertDialog(String msg) {
        // Not cancelable. Both buttons go to onClick(DialogInterface, int), which acts only on the
        // positive one, so the negative button just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_dialog_title));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(msg).setCancelable(false);
        builder.setPositiveButton(getString(R.string.alert_dialog_confirm_button),this);
        builder.setNegativeButton(getString(R.string.alert_dialog_cancel_button), this);
        alertDialog = builder.create();
        alertDialog.show();
    }



    /**
     * Method that manages the result codes of the mail request
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage( Message msg ){
            super.handleMessage(msg);
            switch(msg.what){
                // Code 0 is a successful send.
                case 0:

                    AppLog.debug("PayMail", "case 0:");
                    // RETURN ACTIVITY - begin
                    showProgressDialog(false);
                    // Marks success. resetPaymentState clears it before each request, and
                    // PayResult shows its print option only while it is false.
                    AppPreferences.mailSent = true;
                    if (storno) {
                        startActivityForResult(resultIntent, 999999);
                    } else {
                        if (callerActivity.contentEquals("PayActivity")) {
                            AppLog.debug("PayMail", "PayActivity TRUE case 0:");
                            resultIntent.putExtra(getPackageName() + ".activity", "PayActivity");
                            startActivityForResult(resultIntent, 500);
                        } else {
                            AppLog.debug("PayMail", "PayActivity FALSE case 0:");
                            startActivity(resultIntent);
                            // Only the plain-launch path finishes here. The for-result paths
                            // finish in onActivityResult.
                            finish();
                        }
                    }
                    // RETURN ACTIVITY - end
                    break;

                case 5:

                    AppLog.debug("PayMail", "case 5:");
                    // Code 5 shows the progress dialog again and keeps waiting.
                    showProgressDialog(true);
                    break;

                // Codes 1 to 3 and the mail errors below all end the same way: hide the progress
                // dialog and run finishFlow.
                case 1:
                case 2:
                case 3:

                    AppLog.debug("PayMail", ("case " + msg.what + ":"));
                    showProgressDialog(false);

                    finishFlow();
                    break;

                case 191:

                    AppLog.debug("PayMail", ("case 191: " + getString(R.string.mail_error)));
                    showProgressDialog(false);
                    finishFlow();
                    break;

                case 151:

                    AppLog.debug("PayMail", ("case 151: " + getString(R.string.mail_error)));
                    showProgressDialog(false);
                    finishFlow();
                    break;

                case 152:

                    AppLog.debug("PayMail", ("case 152: " + getString(R.string.wrong_prefix_message)));
                    showProgressDialog(false);
                    finishFlow();
                    break;

                case 171:

                    AppLog.debug("PayMail", ("case 171: " + getString(R.string.mail_send_error)));
                    showProgressDialog(false);
                    finishFlow();
                    break;

                case 173:

                    AppLog.debug("PayMail", ("case 173: " + getString(R.string.alert_message_mail_no_internet)));
                    showProgressDialog(false);
                    finishFlow();
                    break;

                case 172:

                    // Codes 172 and 193 only change the progress text. The dialog stays up and the
                    // flow keeps waiting for a later code.
                    AppLog.debug("PayMail", ("case 172: " + getString(R.string.alert_message_mail_empty)));
                    updateProgressMessage(getString(R.string.alert_message_mail_empty));
                    break;

                case 193:

                    AppLog.debug("PayMail", ("case 193: " + getString(R.string.mail_send_retry)
                            + "\nTentativo: " + attempts));
                    updateProgressMessage(getString(R.string.mail_send_retry));
                    break;

                // Codes 201 and 202 come from validateEmail, not from the terminal.
                case 201:

                    showAlertDialog(getString(R.string.alert_message_mail_invalid));
                    AppLog.debug("PayMail", ("case 201: " + getString(R.string.alert_message_mail_invalid)));
                    break;

                case 202:

                    showAlertDialog(getString(R.string.alert_message_mail_empty_phone));
                    AppLog.debug("PayMail", ("case 202: " + getString(R.string.alert_message_mail_empty_phone)));
                    break;

                default:

                    // Unlisted codes leave the progress dialog showing. arg1 is 0 for messages
                    // posted with sendEmptyMessage.
                    AppLog.error("PayMail", ("default: " + msg.arg1));
                    break;
            }
        }
    };

    /**
     * @param dialog
     * Nothing happens when the progress dialog is cancelled
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * When the user confirms the alert dialog the request is sent again
     * @param dialog
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button sends the request again.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            confirmPayment();
        }
    }

    /**
     * The "back" key is ignored.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends once; this method has no retry loop of its own.
     */
    public final void retryPaymentRequest() {
        sendPaymentRequest();
    }

    /**
     * Returns 202 for an empty address, 200 for a valid one and 201 otherwise
     */
    public final int validateEmail(String email){
        int err;

        if(email.equals("")) {
            err = 202;
        } else {
            if(Patterns.EMAIL_ADDRESS.matcher(email).matches())
                err = 200;
            else
                err = 201;
        }
        return err;
    }

    /**
     * Resets the shared state before a new request
     */
    public final void resetPaymentState() {
        AppPreferences.mailSent = false;
        // Stores the getTicketLines return value in ticketText, which PayResult shows as the
        // receipt text.
        AppPreferences.ticketText = terminal.getTicketLines();
    }
}
