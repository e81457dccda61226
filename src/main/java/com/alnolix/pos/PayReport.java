/*
 * Shows a receipt summary for a payment or reversal, read from the serialized "payret" extra, then
 * sends the user to the next step. On a plain payment, printOption "3" leads to a signature
 * screen; every other case leads to a mail screen with the reversal, cancelled or cvm_required
 * extras set. When the caller tag is "PayActivity", the next screen is started for a result, and
 * its "result" code is copied onto the launching intent before this screen finishes. Otherwise the
 * next screen is simply started. The back key does nothing, so the user has to leave through the
 * buttons.
 */
package com.alnolix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AmountFormatter;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.PayReturnData;

/**
 * Expects the launching intent to carry a PayReturnData under "payret", since onCreate reads its
 * fields without a null check.
 */
public class PayReport extends AbsMPOSActivity implements View.OnClickListener {

    public TextView receiptView;

    public Intent nextIntent;
    public String callerActivity;
    public Intent returnIntent;

    public PayReturnData payResult;
    public boolean storno;
    public boolean cancelledTransaction;

    public String cvmMethod;
    public Button mailButton;
    public Button signatureButton;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_report);

        if (getIntent() != null) {
            storno = getIntent().getBooleanExtra("storno", false);
            cancelledTransaction = getIntent().getBooleanExtra("transazione_annullata", false);
            payResult = (PayReturnData) getIntent().getSerializableExtra("payret");
        }

        // Copies AppPreferences.formattedAmount into the stored last payment amount. That value is
        // appended as the last receipt line and is also read by PayResult for its amount text.
        AppPreferences.setLastPaymentAmount(AppPreferences.formattedAmount);

        receiptView = findViewById(R.id.receiptTV);
        receiptView.append(payResult.firstLine + "\n");
        receiptView.append(payResult.secondLine + "\n");
        // timestamp must be in "ddMMyyHHmm" form. If parsing fails, formatDate returns "" and the
        // date fields print empty.
        receiptView.append(getString(R.string.po_date) + " " + formatDate(payResult.timestamp, "dd/MM/yy") +
                ", " + formatDate(payResult.timestamp, "HH:mm") + "\n");
        receiptView.append(getString(R.string.po_merchant_name) + " " + payResult.merchantName + "\n");
        receiptView.append(getString(R.string.po_pos) + " " + payResult.terminalId + "\n");
        receiptView.append(getString(R.string.po_trans_number) + " " + payResult.operationNumber + "\n");
        receiptView.append(getString(R.string.po_trans_type) + " " + payResult.transactionType + "\n");
        receiptView.append(getString(R.string.po_total) + "  " +
                AmountFormatter.formatAmount(payResult.amount) + "\n");
        receiptView.append(getString(R.string.po_card_number) + " ****" + "\n");
        receiptView.append(getString(R.string.po_bank) + payResult.bank + "\n");
        receiptView.append(getString(R.string.po_result) + payResult.result + "\n");
        receiptView.append(getString(R.string.po_auth_code) + payResult.authorizationNumber + "\n");
        receiptView.append(getString(R.string.po_amount) + " " +
                AppPreferences.getLastPaymentAmount());

        // printOption decides which button is wired up below; the value "3" selects the signature
        // path.
        cvmMethod = payResult.printOption;

        TextView textViewHeader = findViewById(R.id.payResultHeader);
        TextView textViewSubheader = findViewById(R.id.payResultSubheader);
        if (cancelledTransaction)
            textViewSubheader.setText(R.string.manual_approval);

        signatureButton = findViewById(R.id.payConfirmButton);
        mailButton = findViewById(R.id.mailButton);
        // A cancelled transaction is checked first, so it wins over the reversal flag. Only the
        // mail button is active in that case, and CLEAR_TOP is set on the next intent.
        if (cancelledTransaction) {
            nextIntent = new Intent(this, PayMail.class);
            nextIntent.putExtra("transazione_annullata", true);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mailButton.setOnClickListener(this);
            signatureButton.setVisibility(View.GONE);
        } else {
            if (!storno) {
                if (cvmMethod.equals("3")) {
                    signatureButton.setOnClickListener(this);
                    mailButton.setVisibility(View.GONE);
                    nextIntent = new Intent(this, PaySignature.class);
                    nextIntent.putExtra("payret", payResult);
                } else {
                    mailButton.setOnClickListener(this);
                    signatureButton.setVisibility(View.GONE);
                    nextIntent = new Intent(this, PayMail.class);
                    // Explicitly marks that no cardholder verification is needed, so the mail
                    // screen does not use a signature.
                    nextIntent.putExtra("cvm_required", false);
                }
            } else {
                // Reversals always go to the mail screen with storno=true and CLEAR_TOP set,
                // whatever printOption holds.
                nextIntent = new Intent(this, PayMail.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextIntent.putExtra("storno", true);
                mailButton.setOnClickListener(this);
                signatureButton.setVisibility(View.GONE);
            }
        }

        // The launching intent itself is reused as the reply. onActivityResult adds "result" to
        // it, so the caller gets its own extras back along with the code.
        returnIntent = getIntent();
        String temp = returnIntent.getStringExtra(getPackageName()+".activity");
        callerActivity = (temp == null) ? "" : temp;
    }

    @Override
    public void onClick(View v) {
        // The signature path keeps this screen on the stack, while the mail path below finishes it
        // when the caller is not PayActivity. Request codes 500 and 190 are both handled the same
        // way by onActivityResult.
        if (v.getId() == R.id.payConfirmButton) {
            if (!callerActivity.contentEquals("PayActivity")) {
                startActivity(nextIntent);
            } else {
                nextIntent.putExtra(getPackageName()+".activity", "PayActivity");
                startActivityForResult(nextIntent, 500);
            }
        } else if (v.getId() == R.id.mailButton) {
            if (!callerActivity.contentEquals("PayActivity")) {
                startActivity(nextIntent);
                finish();
            } else {
                // se caller = PayActivity lancia PayMail per un risultato
                nextIntent.putExtra(getPackageName()+".activity", "PayActivity");
                startActivityForResult(nextIntent, 190);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int res;
        // requestCode is ignored here. On RESULT_OK the child's "result" is passed on, defaulting
        // to 0. On any other code it defaults to 1, so a child that was cancelled with no data
        // makes this screen reply RESULT_CANCELED with result 1.
        if (resultCode == RESULT_OK) {
            res = data.getIntExtra("result", 0);
            returnIntent.putExtra("result", res);
            setResult(RESULT_OK, returnIntent);
            AppLog.debug("PayReport", ">> ResultCode: " + resultCode + " data: " + res);
        } else {
            res = data == null ? 1 : data.getIntExtra("result", 1);
            returnIntent.putExtra("result", res);
            setResult(RESULT_CANCELED, returnIntent);
            AppLog.debug("PayReport", ">> ResultCode: " + resultCode + " data: " + res);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // nulla
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Parses dateToFormat with the fixed pattern ddMMyyHHmm, then formats it again with the given
     * pattern. onCreate calls it twice, once with "dd/MM/yy" and once with "HH:mm", to print the
     * date and the time. Both formatters use the default locale.
     */
    public final String formatDate (String dateToFormat, String format) {
        String formatDate = "";
        SimpleDateFormat dateParser = new SimpleDateFormat("ddMMyyHHmm");

        try {
            Date date = dateParser.parse(dateToFormat);
            SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
            formatDate = dateFormatter.format(date);
        } catch (Exception e) {
            AppLog.error("PayReport", e.getMessage()+"");
        }
        return formatDate;
    }

}
