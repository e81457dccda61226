/*
 * Lists the receipt fields of the ReversalResult that RevReport passes in, and leads on to the
 * mail screen. goSendMailRev starts PayMail with request 99999. When that result comes back, it
 * goes unchanged to this screen's caller, completing RevReport's 9999 chain. Back does nothing
 * here.
 */
package com.alnolix.pos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AmountFormatter;
import unnamed.AppPreferences;
import unnamed.ReversalResult;

public class RevTransactionResult extends AbsBrandActivity
{


	private TextView detailView;
	private boolean fromPayActivity;
	private ReversalResult revRet;

	/**
	 * The source text is ten digits: two each for day, month, year, hour and minute. The result is
	 * re-rendered in the given pattern; a missing or unreadable date gives "".
	 */
	private String formatDate(String date, String format) {
		// Parsing stops at the first problem, so any text that does not start with ten digits
		// gives null and the caller gets "".
		SimpleDateFormat srcDf = new SimpleDateFormat("ddMMyyHHmm");
		Date theDate = null;
		try {
			theDate = srcDf.parse(date);
		} catch (Exception e) {
		}
		return theDate == null ? "" : new SimpleDateFormat(format).format(theDate);
	}

	/**
	 * Takes a View so it can be wired as a click handler. Outside the payment flow this screen
	 * finishes at once and never gets PayMail's result. Inside it, the screen waits for 99999.
	 */
	public void goSendMailRev(View v)
	{
		Intent goMail = new Intent(this, PayMail.class);
		goMail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		goMail.putExtra("storno", true);
	
		goMail.putExtra("fromPayActivity", fromPayActivity);
	
		goMail.putExtra("revret", revRet);
	
		goMail.putExtra(this.getPackageName() + ".activity", "RevReport");
	
		startActivityForResult(goMail, 99999);
	
		if(!fromPayActivity) {
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only PayMail's answer is forwarded, with RESULT_OK and its data intact.
		if(requestCode == 99999) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_savereversal);

		fromPayActivity = getIntent().getBooleanExtra("fromPayActivity", false);
		TextView tr = (TextView) findViewById(R.id.descstatot);
		if (getIntent() != null) {
			// Requires the "revret" extra, since every line below reads its fields.
			revRet = (ReversalResult) getIntent().getSerializableExtra("revret");
		}
	
		detailView = (TextView) findViewById(R.id.messageView);
		detailView.append(revRet.firstLine + "\n");
		detailView.append(revRet.secondLine + "\n");
		// The same timestamp is parsed twice: once for the day part and once for the hour and
		// minute.
		detailView.append(getString(R.string.ric_date) + " " + formatDate(revRet.timestamp, "dd/MM/yy") + ", " + formatDate(revRet.timestamp, "HH:mm") + "\n");
		detailView.append(getString(R.string.ric_merchant_id) + " " + revRet.merchantId + "\n");
		detailView.append(getString(R.string.ric_terminal_id) + " " + revRet.terminalId + "\n");
		detailView.append(getString(R.string.ric_transaction_id) + " " + revRet.transactionId + "\n");
		detailView.append(getString(R.string.ric_batch_number) + " " + revRet.batchNumber + "\n");
		detailView.append(getString(R.string.ric_amount_string) + "  " + AmountFormatter.formatAmount(revRet.amount) + "\n");
		// The card number is always shown masked as a fixed "****".
		detailView.append(getString(R.string.ric_card_type) + " ****\n");
		detailView.append(getString(R.string.ric_transaction_type) + revRet.transactionType + "\n");
		detailView.append(getString(R.string.ric_auth_number) + revRet.authorizationNumber + "\n");
		detailView.append(getString(R.string.ric_ric_number) + revRet.operationNumber + "\n");
		// Comes from the stored last payment rather than from the reversal result. It is the only
		// line without a trailing newline.
		detailView.append(getString(R.string.ric_payment_amount) + " " + AppPreferences.getLastPaymentAmount());
	}
}
