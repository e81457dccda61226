/*
 * Gets a barcode either from an external scanner app, via the zxing SCAN intent asking for EAN-13,
 * or from manual entry. On confirm it stores the barcode in AppPreferences.barcode and opens
 * MainActivity with "Help" as the origin. A scan result arrives asynchronously in onActivityResult
 * under request code 0 and fills scannedContent, which takes precedence over typed text.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.AppPreferences;
import unnamed.Fonts;

public class CaptureBarcode extends AbsBrandActivity implements View.OnClickListener {
	public Button confirmButton;
	public EditText barcodeInput;

	public Intent helpIntent;
	public Intent backIntent;

	/**
	 * Starts empty rather than null so the length checks in onClick work before any scan.
	 */
	public String scannedContent = "";
	public String scannedFormat = "";
	public String sourceActivity;

	public Button scanButton;
	public TextView resultView;
	public TextView formatView;
	public TextView contentView;

	public Intent launchingIntent;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm_button) {
			String text = String.valueOf(barcodeInput.getText());

			// An error is shown only when both sources are empty. Otherwise the scan wins: a
			// scanned "123" with typed "456" stores "123".
			if (text.length() == 0 && scannedContent.length() == 0) {
				showError(getString(R.string.err_non_riuscita), true);
			} else {
				AppPreferences.barcode = scannedContent.length() != 0 ? scannedContent : String.valueOf(barcodeInput.getText());

				helpIntent = new Intent(this, MainActivity.class);
				helpIntent.putExtra(getPackageName()+".activity", "Help");
				startActivity(helpIntent);
			}
		}
		if (v.getId() == R.id.scan_button) {
			// This needs an installed app that handles the zxing SCAN action; without one an error
			// is shown. The mode asks for EAN-13 codes.
			Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
			scanIntent.putExtra("SCAN_MODE", "EAN_13");
			try {
				startActivityForResult(scanIntent, 0);
			} catch (ActivityNotFoundException e) {
				showError(getString(R.string.err_non_riuscita), false);
			}
			// startActivityForResult returns at once and the result comes later in
			// onActivityResult, so clearing here wipes the previous scan before the new one
			// arrives.
			scannedContent = "";
			scannedFormat = "";
			formatView.setText("");
			contentView.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity with origin "Help" without finishing this activity.
		backIntent = new Intent(this, MainActivity.class);
		backIntent.putExtra(getPackageName()+".activity","Help");
		startActivity(backIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);

		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);

		scanButton = (Button) findViewById(R.id.scan_button);
		scanButton.setOnClickListener(this);

		barcodeInput = (EditText) findViewById(R.id.barcode_input);

		TextView titleView = (TextView) findViewById(R.id.titoloBar);
		titleView.setTypeface(Fonts.primaryTypeface);

		TextView manualEntryLabel = (TextView) findViewById(R.id.inserisci_manualmente);
		manualEntryLabel.setTypeface(Fonts.secondaryTypeface);

		formatView = (TextView) findViewById(R.id.scan_format);
		contentView = (TextView) findViewById(R.id.scan_content);
		resultView = (TextView) findViewById(R.id.result_view);

		// INTENT RICEVUTO
		launchingIntent = getIntent();
		sourceActivity=launchingIntent.getStringExtra(getPackageName()+".activity");
		// An absent extra becomes an empty string, so sourceActivity is never null.
		sourceActivity= (sourceActivity == null) ? "": sourceActivity;
	}

	public final void showAlert(String title, String message, final boolean finishOnDismiss) {
		// The dialog can't be cancelled, so only its OK button closes it, and that button does
		// nothing further.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		builder.create().show();
	}

	public final void showError(String message, boolean finishOnDismiss) {
		showAlert("Messaggio di errore", message, finishOnDismiss);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.capture_barcode, menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Code 0 matches the scan request. RESULT_OK shows the format and content with "OK",
		// cancellation shows "KO", and any other result leaves the views unchanged.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				scannedContent = intent.getStringExtra("SCAN_RESULT");
				scannedFormat = intent.getStringExtra("SCAN_RESULT_FORMAT");

				formatView.setText("FORMAT: " + scannedFormat);
				contentView.setText("CONTENT: " + scannedContent);

				resultView.setText("OK");
			} else if (resultCode == RESULT_CANCELED) {
				resultView.setText("KO");
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The exit menu item stops and finishes this activity; any other item goes to the default
		// handling.
		if (id == R.id.action_esci_captbar) {
			onStop();
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
