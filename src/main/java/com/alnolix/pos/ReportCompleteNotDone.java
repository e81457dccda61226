/*
 * Shows the report of a completion transaction from a TransactionReturn in "trxret" and chooses
 * the next screen. onCreate writes the receipt lines, stores the transaction type and result code
 * in AppPreferences, and sets the status line for type "S" or "P". Result 20 or type "S" lead to
 * PayMailCompleteNotDone through the exit button; payment code "3" leads to the signature screen
 * through continue; anything else leads to the mail screen without a signature. Back is ignored,
 * and results from the next screen are relayed to the caller as in the signature screens.
 */
package com.alnolix.pos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AmountFormatter;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.TransactionReturn;

public class ReportCompleteNotDone extends AbsMPOSActivity implements
		View.OnClickListener {
	
	/**
	 * Continue button; onCreate wires either this button or the exit button and hides the other.
	 */
	public Button firstButton;
	public Button secondButton;
	public TextView receiptText;
	/**
	 * Payment code "3" is the only value that routes to the signature screen.
	 */
	public String paymentCode;
	public String callerActivity;
	public Intent nextIntent;
	public Intent resultIntent;
	public TransactionReturn trxResult = null;
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		int result;
		if(resultCode==Activity.RESULT_OK){
			result = intent.getIntExtra("result", 0);
			resultIntent.putExtra("result", result);
			setResult(Activity.RESULT_OK, resultIntent);		
			AppLog.info("CompleteNoDone", ">> ResultCode: " + resultCode + " data: " + result );
		}else{
			result = intent == null ? 1 : intent.getIntExtra("result", 1);
			resultIntent.putExtra("result", result);
			setResult(Activity.RESULT_CANCELED, resultIntent);						
			AppLog.info("CompleteNoDone", ">> ResultCode: " + resultCode + " data: " + result );	
		}
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		//this activity is no-cancelable
	}

	@Override
	public void onClick(View v) {
		// Outside the CompleteActivity flow the next screen is simply started and this one stays;
		// inside it, the tag is forwarded and a result awaited.
		if (v.getId() == R.id.continueButton) {
			if (!callerActivity.contentEquals("CompleteActivity")) {
				startActivity(nextIntent);
			} else {
				nextIntent.putExtra(getPackageName() + ".activity", "CompleteActivity");
				startActivityForResult(nextIntent, 500);
			}	
		}
		// Unlike continue, exit outside the CompleteActivity flow also finishes this screen;
		// inside it, request 190 is used.
		if (v.getId() == R.id.exitButton) {
			if (!callerActivity.contentEquals("CompleteActivity")) {
				startActivity(nextIntent);
				finish();
			} else {
				nextIntent.putExtra(getPackageName() + ".activity", "CompleteActivity");
				startActivityForResult(nextIntent, 190);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_report_complete_not_done);
		
		if (getIntent() != null) {
			trxResult = (TransactionReturn) getIntent().getSerializableExtra(
					"trxret");
		}
		
		receiptText = (TextView) findViewById(R.id.reportText);
		
		// dateTime is read by fixed positions as yyyyMMddHHmm, so "202403151730" prints
		// "2024/03/15, 17:30"; it needs at least 12 characters.
		receiptText.append(getString(R.string.pay_report_date) + " "
				+ trxResult.dateTime.substring(0, 4) + "/"
				+ trxResult.dateTime.substring(4, 6) + "/"
				+ trxResult.dateTime.substring(6, 8) + ", "
				+ trxResult.dateTime.substring(8, 10) + ":"
				+ trxResult.dateTime.substring(10, 12) + "\n");
		
		receiptText.append(getString(R.string.pay_success_result_receipt) + " " + trxResult.receiptNumber + "\n");

		receiptText.append(getString(R.string.pay_success_result_merchant_number) + " " + trxResult.merchantNumber + "\n");

		receiptText.append(getString(R.string.pay_success_result_operation_id) + " " + trxResult.operationId + "\n");

		receiptText.append(getString(R.string.pay_success_result_tpos) + " " + trxResult.retrievalRef + "\n");

		receiptText.append(getString(R.string.pay_report_amount) + "  " + AmountFormatter.formatAmount(trxResult.amount)
				+ "\n");
		
		//USER DATA
		receiptText.append(getString(R.string.pay_success_card_noascii) + " ****" + "\n");

		//CARD DATA
		receiptText.append(getString(R.string.card_type) + trxResult.cardBrand
				+ "\n");
		receiptText.append(getString(R.string.terminal_identifier) + trxResult.terminalId
				+ "\n");
		receiptText.append(getString(R.string.operator_identifier) + trxResult.operatorId
				+ "\n");

		// For a reversal ("S") the total comes from the last stored payment amount; otherwise it
		// comes from amountDisplay.
		if (trxResult.transactionType.equals("S"))
			receiptText.append(getString(R.string.pay_report_total)
					+ " " + AppPreferences.getLastPaymentAmountFloat() + getString(R.string.pay_success_result_currency));
		else
			receiptText
					.append(getString(R.string.pay_report_total)
							+ " " + trxResult.amountDisplay + getString(R.string.pay_success_result_currency));

		//STORE RESULT IN PREFERENCES
		AppPreferences.transactionType = trxResult.transactionType;
		
		// ResultCompleteDone later reads transactionType, which is set just above to the type
		// letter, and compares it with "S".
		AppPreferences.setSdkResultCode(trxResult.result);
		
		paymentCode = trxResult.paymentCode;

		((TextView) findViewById(R.id.pay_success_app_name_version)).setText(R.string.pay_transaction_canceled);
		TextView status = (TextView) findViewById(R.id.read_infoTitle);

		// A type other than "S" or "P" leaves the status text as the layout defines it.
		if (trxResult.transactionType.equals("S")) {
			status.setText(trxResult.result == 0 ? R.string.pay_storno_success
					: R.string.pay_storno_error);
		}
		if (trxResult.transactionType.equals("P")) {
			status.setText(trxResult.result == 0 ? R.string.pay_success
					: R.string.pay_error);
		}

		firstButton = (Button) findViewById(R.id.continueButton);
		secondButton = (Button) findViewById(R.id.exitButton);

		//TRANSAZIONE ANNULLATA,
		if (trxResult.result == 20) {
			// Result 20 is checked before the type, so it takes the mail route with
			// "transazione_annullata" even for a reversal.
			nextIntent = new Intent(ReportCompleteNotDone.this, PayMailCompleteNotDone.class);
			
			//SE ANNULLATO PASSA ALLA PROSSIMA SCHERMATA
			nextIntent.putExtra("transazione_annullata", true);
			
			// CLEAR_TOP brings back an existing mail screen instance and removes the activities
			// above it, instead of stacking another one.
			nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
			secondButton.setOnClickListener(this);
			firstButton.setVisibility(View.GONE);
		}
		else{	

			if (trxResult.transactionType.equals("S")) 
			{
				nextIntent = new Intent(ReportCompleteNotDone.this, PayMailCompleteNotDone.class);
				nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				nextIntent.putExtra("storno", true);
				secondButton.setOnClickListener(this);
				firstButton.setVisibility(View.GONE);
	
			} else {
				// Payment code "3" passes the whole TransactionReturn as "payret", the extra
				// PaySignatureCompleteNotDone reads.
				if (paymentCode.equals("3")) {
					firstButton.setOnClickListener(this);
					secondButton.setVisibility(View.GONE);
				
					nextIntent = new Intent(ReportCompleteNotDone.this, PaySignatureCompleteNotDone.class);
					nextIntent.putExtra("payret", trxResult);
					
				} else {
			
					secondButton.setOnClickListener(this);
					firstButton.setVisibility(View.GONE);
					
					// Any other payment code skips the signature, and cvm_required is forced to
					// false.
					nextIntent = new Intent(ReportCompleteNotDone.this, PayMailCompleteNotDone.class);
					//COMPLETE: SEMPRE NO SIGNATURE SUL COMPLETE
					nextIntent.putExtra("cvm_required", false);
				}
			}
		}
		// The caller tag is read after routing; onClick depends on it, and the empty fallback
		// keeps contentEquals off null.
		resultIntent = getIntent();
		final String ca = resultIntent
				.getStringExtra(getPackageName() + ".activity");
		callerActivity = ca != null ? ca : "";
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
