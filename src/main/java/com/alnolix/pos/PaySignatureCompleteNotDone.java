/*
 * Signature step for the completion flow. It shows a receipt built from a TransactionReturn in
 * "payret", forwards the drawn signature to PayMailCompleteNotDone, and relays that screen's
 * result back to its own caller the same way PaySignature does. It differs from PaySignature in
 * four ways: back is ignored, the caller tag checked is "CompleteActivity", the date is sliced
 * from fixed positions instead of parsed, and the window sets FLAG_SECURE so its content cannot be
 * captured.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AmountFormatter;
import unnamed.AppLog;
import unnamed.TransactionReturn;

public class PaySignatureCompleteNotDone extends AbsBrandActivity implements View.OnClickListener {
	
	public SignatureView signatureView;
	
	public Button clearButton;
	public Button confirmButton;
	public TextView receiptText;
	public String callerActivity;
	public Intent nextIntent;
	public Intent resultIntent;
	
	
	/**
	 * Non-cancelable alert with a single dismissing Ok button, shown when confirm is pressed
	 * without a signature.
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
		//nessun tasto back su questa activity
	}


	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.clearButton){
			signatureView.clear();
		}
		else if(v.getId() == R.id.confirmButton){
			if(signatureView.hasSignature()){
				nextIntent.putExtra("signature", AmountFormatter.getSignatureData(signatureView));
				// Only when called from CompleteActivity is the tag forwarded and the next screen
				// awaited with request 500.
				if(callerActivity.contentEquals("CompleteActivity")){
					nextIntent.putExtra(getPackageName() + ".activity", "CompleteActivity");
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
		
		
		TransactionReturn ret = null;
		String date = "";
		String extracted_date = "";
		String extracted_time = "";
		String header = "";
		String message = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			// The TransactionReturn stored under "payret" by ReportCompleteNotDone.
			ret = (TransactionReturn) getIntent().getSerializableExtra("payret");
			date = ret.dateTime;
			header = ret.header;
			message = ret.message;
		}
		
		//STANDARDIZZO LA DATA
		extracted_date = ret.dateTime.substring(0, 4) + "/" + ret.dateTime.substring(4, 6) + "/" + ret.dateTime.substring(6, 8);
		// Together with the line above, this reads dateTime by fixed positions as yyyyMMddHHmm, so
		// "202403151730" gives date "2024/03/15" and time "17:30"; fewer than 12 characters makes
		// substring throw.
		extracted_time = ret.dateTime.substring(8, 10) + ":" + ret.dateTime.substring(10, 12);

		
		clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
		
		
		// The mail screen is fixed here; confirm only adds the signature and, when needed, the
		// caller tag.
		nextIntent = new Intent(PaySignatureCompleteNotDone.this, PayMailCompleteNotDone.class);
		
		resultIntent = getIntent();
		String ca = resultIntent.getStringExtra(getPackageName() + ".activity");
		callerActivity = ca != null? ca : "";
		
		receiptText = (TextView) findViewById(R.id.receiptText);
		receiptText.setText(header);
		receiptText.append(message+"\n");

		// The amount is ret.amountDisplay followed by the currency string, not a value from
		// AppPreferences.
		receiptText.append(getString(R.string.pay_success_result_date) + " " + extracted_date + "    " + getString(R.string.pay_success_result_hour) + " " + extracted_time + "    " + getString(R.string.pay_success_result_amount_label) + " " + ret.amountDisplay + getString(R.string.pay_success_result_currency));
	
		
		//BLOCK SCREENSHOTS AND SCREEN RECORDING
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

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
