/*
 * Shows one history receipt passed in by the list screen and lets the merchant e-mail it through
 * the connected terminal. onCreate reads the Receipt from the "receipt_details" extra, splits its
 * dateTime stamp into a day and a time, fills the detail views and pre-fills the address from the
 * optional "merchantEmail_details" extra; HistoryListActivity.onItemClick puts both extras.
 * sendEmail then hands the merchant id, the receipt id and the typed address to the terminal and
 * reports the outcome in a dialog.
 */
package com.alnolix.pos;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import unnamed.DialogHelper;
import unnamed.Receipt;
import unnamed.ValueCallback;

/**
 * This activity shows the details of a single history receipt
 * and lets the merchant send it by e-mail.
 */

public class HistoryDetailsActivity extends AbsMPOSActivity {

	/**
	 * Holds the recipient address: pre-filled in onCreate when the extra is present, and read
	 * again in sendEmail, so any edit the merchant makes is what gets sent.
	 */
	public EditText emailField;
	public Receipt receipt;
	
	/**
	 * The method creates the screen of the activity.<br> See
	 * {@code android.app.Activity#onCreate(Bundle)}
	 * for details.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);
        
        receipt = (Receipt)(getIntent().getSerializableExtra("receipt_details"));

		//get the date
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy-HH.mm");
		// dateTime is parsed with the sdf pattern (day.month.year-hour.minute), once for the day
		// view and once more for the time view, and each result is reformatted with its own
		// shorter pattern.
		SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM.yyyy");
		TextView day = findViewById(R.id.txtview_data_details_history);
		// On a ParseException only the stack trace is printed: this view keeps its layout text and
		// the rest of the screen is still filled.
		try {
			day.setText(dayFormat.format(sdf.parse(receipt.dateTime)));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		//get the time
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH.mm");
		TextView time = findViewById(R.id.txtview_time_details_history);
		try {
			time.setText(timeFormat.format(sdf.parse(receipt.dateTime)));

		} catch (ParseException e) {
			e.printStackTrace();
		}

        ((TextView)findViewById(R.id.txtview_id_details_history)).setText(receipt.transactionId);
        ((TextView)findViewById(R.id.txtview_authCode_details_history)).setText(receipt.authCode);
        ((TextView)findViewById(R.id.txtview_amount_details_history)).setText(receipt.amount);
        ((TextView)findViewById(R.id.txtview_currency_details_history)).setText(receipt.currency);
        ((TextView)findViewById(R.id.txtview_td_ref_details_history)).setText(receipt.tdRef);
        ((TextView)findViewById(R.id.txtview_cardunivoc_details_history)).setText(receipt.cardId);
        ((TextView)findViewById(R.id.txtview_apply_id_details_history)).setText(receipt.applicationId);
        ((TextView)findViewById(R.id.txtview_apply_label_details_history)).setText(receipt.applicationLabel);
        ((TextView)findViewById(R.id.txtview_aid_details_history)).setText(receipt.aid);
        ((TextView)findViewById(R.id.txtview_arqc_details_history)).setText(receipt.arqc);

        String mail = getIntent().getStringExtra("merchantEmail_details");
        
        emailField = (EditText)findViewById(R.id.txtview_mail_details_history);
        // Without the extra the field keeps whatever the layout holds, and the merchant types the
        // address.
        if (mail != null ) {
        	emailField.setText(mail);
        }
    }

    /**
     * This callback is called when the user clicks the email button;
     * the receipt is sent to the address in the e-mail field.<br>
     *
     *  @param view a reference of the current view
     */
	public void sendEmail(View view) {

		final String email = emailField.getText().toString();

		final ProgressDialog pd =
				DialogHelper.showProgress(this, R.string.termutils_gh_dialog_title, R.string.termutils_gh_dialog_msg, 0, false, null);

	
		// The request runs asynchronously; the progress dialog stays up until the callback below
		// fires and dismisses it.
		terminal.sendReceiptEmail(
				terminal.getMerchantInfo().id,
				receipt.receiptId,
				email,
				new ValueCallback<Integer>() {
					@Override
					public void accept(Integer val) {

						pd.dismiss();

						// A null result or any non-zero code counts as a failure.
						if(val != null && val.intValue() == 0)
						{
							DialogHelper.showDialog
							(
									HistoryDetailsActivity.this,
									R.string.termutils_se_dialog_title,
									R.string.termutils_se_dialog_ok_msg,
									0,
									null,
									R.string.ok_string,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											// Only a successful send closes the screen, and only
											// after OK is pressed; the failure alert leaves it
											// open so the address can be corrected and sent again.
											finish();
										}
									},
									false,
									null
							);
						}
						else
						{
							DialogHelper.showAlert(HistoryDetailsActivity.this,
									R.string.termutils_se_dialog_title,
									R.string.termutils_se_dialog_nok_msg,
									R.string.ok_string);
						}
					}
				}
		);

	}

}
