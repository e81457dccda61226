/*
 * Shows a payment receipt summary next to a signature pad, then sends the captured signature on to
 * the mail screen. onCreate reads a PayReturnData from the "payret" extra, splits its timestamp
 * into a date string and a time string, and builds the receipt text with the amount taken from
 * AppPreferences. When the user confirms with a signature, it is attached to the prepared PayMail
 * intent. When the caller tag is "PayActivity", that screen is started for a result, and
 * onActivityResult copies its "result" code into the launching intent and finishes, so the outcome
 * travels back to the caller.
 */
package com.alnolix.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AmountFormatter;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.PayReturnData;

public class PaySignature extends AbsBrandActivity implements View.OnClickListener {
	
	/**
	 * Drawing surface: hasSignature gates the confirm button, and its content is serialized
	 * through AmountFormatter.getSignatureData.
	 */
	public SignatureView signatureView;
	
	public Button clearButton;
	public Button confirmButton;
	public TextView receiptText;
	/**
	 * Tag of the launching screen, read from the "<package>.activity" extra and set to empty when
	 * absent, so contentEquals is never called on null; it decides whether the next screen is
	 * awaited for a result.
	 */
	public String callerActivity;
	/**
	 * Targets PayMail from onCreate on; onBackPressed replaces it with an intent for PayReport.
	 */
	public Intent nextIntent;
	/**
	 * Holds the launching intent itself, reused to carry the "result" extra back to the caller.
	 */
	public Intent resultIntent;
	
	
	/**
	 * Non-cancelable alert whose single Ok button only dismisses it; used for the
	 * missing-signature warning.
	 */
	public final void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
               .setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	
	
	/**
	 * Parses rawDate with the fixed pattern ddMMyyHHmm and formats it again with newFormat, so
	 * "1503241730" yields "15/03/24" for "dd/MM/yy" and "17:30" for "HH:mm". Input that cannot be
	 * parsed is logged and produces an empty string instead of an exception.
	 */
	public final String formatDate(String rawDate, String newFormat){
		
		SimpleDateFormat sdf_parser = new SimpleDateFormat("ddMMyyHHmm");
		Date myDate = null;
		try {
		    myDate = sdf_parser.parse(rawDate);
		}
		catch (Exception e) {
		    AppLog.error("PaySignature", "ERRORE PARSER DATA");
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(newFormat);
		
		return myDate == null ? "" : sdf.format(myDate);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	
		int result;
		if(resultCode==Activity.RESULT_OK){
			result = intent.getIntExtra("result", 0);
			resultIntent.putExtra("result", result);
			setResult(Activity.RESULT_OK, resultIntent);		
			AppLog.info("PaySignature", ">> ResultCode: " + resultCode + " data: " + result );
		}else{
			result = intent == null ? 1 : intent.getIntExtra("result", 1);
			resultIntent.putExtra("result", result);
			setResult(Activity.RESULT_CANCELED, resultIntent);						
			AppLog.info("PaySignature", ">> ResultCode: " + resultCode + " data: " + result );	
		}
		finish();
	}

	
	@Override
	public void onBackPressed() {
		// From the PayActivity flow, back opens PayReport for a result (request 500) instead of
		// closing, so the outcome still passes through onActivityResult.
		if(callerActivity.contentEquals("PayActivity")){
			nextIntent = new Intent(PaySignature.this, PayReport.class);
			nextIntent.putExtra(getPackageName() + ".activity", "PayActivity");
			startActivityForResult(nextIntent, 500);
		}
		else{
			finish();
		}
	}


	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.clearButton){
			signatureView.clear();
		}
		else if(v.getId() == R.id.confirmButton){
			// Nothing is forwarded until something has been drawn; otherwise the sign_error dialog
			// appears.
			if(signatureView.hasSignature()){
				nextIntent.putExtra("signature", AmountFormatter.getSignatureData(signatureView));
				// Only the PayActivity flow passes the caller tag on and waits for a result; other
				// callers start PayMail without a way back to onActivityResult.
				if(callerActivity.contentEquals("PayActivity")){
					nextIntent.putExtra(getPackageName() + ".activity", "PayActivity");
					startActivityForResult(nextIntent, 500);
				}
				else{
					startActivity(nextIntent);
				}
			} 
			else showDialog(getString(R.string.sign_error));
		}
			
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_signature_new);
		signatureView = (SignatureView) findViewById(R.id.signatureView);
		
		String date = "";
		String extracted_date = "";
		String extracted_time = "";
		String header = "";
		String message = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			PayReturnData ret = (PayReturnData) getIntent().getSerializableExtra("payret");
			date = ret.timestamp;
			
			header = ret.firstLine;
			message = ret.message;
		}
		
		//STANDARDIZZO LA DATA
		extracted_date = formatDate(date, "dd/MM/yy");
		// Both date and time stay empty when the timestamp cannot be parsed, and the receipt line
		// then shows blank values.
		extracted_time = formatDate(date, "HH:mm");

		
		clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
		
		
		// PayMail is the default next screen; the signature extra is added only on confirm.
		nextIntent = new Intent(PaySignature.this, PayMail.class);
		
		resultIntent = getIntent();
		String ca = resultIntent.getStringExtra(getPackageName() + ".activity");
		callerActivity = ca != null? ca : "";
		
		
		receiptText = (TextView) findViewById(R.id.receiptText);
		receiptText.setText(header);
		receiptText.append(message+"\n");

		// The amount comes from AppPreferences.formattedAmount, not from the payret object.
		receiptText.append(getString(R.string.pay_success_result_date) + " " + extracted_date + "    " + getString(R.string.pay_success_result_hour) + " " + extracted_time + "    " + getString(R.string.pay_success_result_amount_label)  + " " + AppPreferences.formattedAmount);
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pay, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
