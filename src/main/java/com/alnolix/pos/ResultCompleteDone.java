/*
 * Final screen of a completed transaction. It shows a message chosen from the stored pay result
 * code and transaction type in AppPreferences, with the amount filled in, and lets the user reveal
 * the ticket text and save it as an image. Apart from the caller tag, all of its data comes from
 * AppPreferences rather than intent extras. Home clears the stored ticket text and goes through
 * onBackPressed, which either returns a result to PayActivity or goes back to MainActivity.
 */
package com.alnolix.pos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.DialogHelper;

public class ResultCompleteDone extends AbsBrandActivity implements View.OnClickListener {
	
	public Button homeButton;
	public Button showTicketButton;
	public Button saveTicketButton;
	public TextView titleText;
	public TextView detailText;
	public TextView statusText;
	public TextView messageText;
	public TextView ticketView;
	public String callerActivity;
	public Intent resultIntent;
	

	/**
	 * Saves the ticket view as a JPEG (quality 95) to external storage at
	 * TICKET/yyyy_MM_dd_HH_mm_ss.jpg. A dialog reports success or error either way.
	 */
	public final void saveTicketImage() {
		// Disabled first so a second tap cannot start another save; nothing in this class enables
		// it again.
		saveTicketButton.setEnabled(false);
		boolean success = true;
		try {
			// Date and time come from two separate new Date() calls.
			String date = new SimpleDateFormat("yyyy_MM_dd")
					.format(new Date());
			String time = new SimpleDateFormat("HH_mm_ss").format(new Date());
			String targetDirectoryName = Environment
					.getExternalStorageDirectory().toString() + "/TICKET/";
			String ticketName = targetDirectoryName + date + "_" + time
					+ ".jpg";
			try {
				File targetDirectory = new File(targetDirectoryName);
				// The directory and an empty file are created only when TICKET is missing; a
				// failure here marks the save as failed but does not stop the JPEG write below.
				if (!targetDirectory.exists()) {
					targetDirectory.mkdirs();
					File ticketFile = new File(ticketName);
					if (!ticketFile.exists()) {
						ticketFile.createNewFile();
					}
				}
			} catch (Exception e) {
				success = false;
				e.printStackTrace();
			}
			// The drawing cache must be enabled for getDrawingCache to return a bitmap of the view
			// as currently drawn.
			ticketView.setDrawingCacheEnabled(true);
			Bitmap bitmap = ticketView.getDrawingCache();
			// try-with-resources closes the stream; an IOException from opening or compressing
			// reaches the outer catch and sets the error message.
			try (FileOutputStream outputStream = new FileOutputStream(ticketName)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
			}
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		int title = R.string.pay_dialog_ticket_title;
		int message = (success) ? R.string.pay_dialog_ticket_success
				: R.string.pay_dialog_ticket_error;
		int button = R.string.button_done;
		DialogHelper.showAlert(this, title, message, button);
	}

	/**
	 * From PayActivity it returns RESULT_OK with "result" set to 20 when the stored payment result is 20,
	 * else 0. Otherwise it returns to MainActivity, clearing the activities above it, tagged
	 * "PayResult". Both paths finish this screen.
	 */
	@Override
	public void onBackPressed() {
		AppLog.info("PayResult", "Enter PayResult: onBackPressed");
		if (callerActivity.contentEquals("PayActivity")) {
			AppLog.info("PayResult", "PayResult: onBackPressed intentMsg=PayActivity");
			
			if(AppPreferences.getPayResultCode() == 20)
				resultIntent.putExtra("result", 20);
			else
				resultIntent.putExtra("result", 0);
			
			setResult(Activity.RESULT_OK, resultIntent);
		} else {
			AppLog.info("PayResult", "PayResult: onBackPressed intentMsg=PayResult");
			Intent intentPayRes = new Intent(ResultCompleteDone.this,
					MainActivity.class);
			intentPayRes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentPayRes.putExtra(getPackageName() + ".activity", "PayResult");
			finish();
			startActivity(intentPayRes);
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homeButton) {
			// ticketText holds the ticket text, which is cleared before leaving.
			AppPreferences.ticketText = "";
			// Home reuses onBackPressed, so it and the back key take the same exit path.
			onBackPressed();
		} else if (v.getId() == R.id.showTicketButton) {
			// Showing the ticket hides the four message views and swaps the show button for the
			// save button.
			ticketView.setVisibility(View.VISIBLE);
			messageText.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
			detailText.setVisibility(View.GONE);
			saveTicketButton.setVisibility(View.VISIBLE);
			showTicketButton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.saveTicketButton) {
			saveTicketImage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		homeButton = (Button) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		showTicketButton = (Button) findViewById(R.id.showTicketButton);
		showTicketButton.setOnClickListener(this);
		saveTicketButton = (Button) findViewById(R.id.saveTicketButton);
		saveTicketButton.setOnClickListener(this);

		TextView pay_title = (TextView) findViewById(R.id.pay_success_app_name_version);
		titleText = (TextView) findViewById(R.id.transactionTitle);
		detailText = (TextView) findViewById(R.id.transactionDetails);
		statusText = (TextView) findViewById(R.id.statusText);
		messageText = (TextView) findViewById(R.id.messageText);
		
		//====================================================
		// TIMEOUT
		//====================================================

		if (AppPreferences.getPayResultCode() == 20) {
			// Code 20 selects the no_recipe texts and any other code the not_charged ones; type
			// "S" picks the reversal variant. "?amount?" is replaced with the last payment amount.
			messageText.setText(getString(AppPreferences.transactionType.equals("S") ? R.string.pay_storno_no_recipe : R.string.pay_no_recipe).replace("?amount?", AppPreferences.getLastPaymentAmount()));
		} else {
			messageText
					.setText(getString(AppPreferences.transactionType.equals("S") ? R.string.pay_storno_no_recipe_not_charged
							: R.string.pay_no_recipe_not_charged).replace("?amount?", AppPreferences.getLastPaymentAmount()));
		}

		// Only reversals replace the layout's title.
		if (AppPreferences.transactionType.equals("S")) {
			titleText.setText(R.string.pay_storno_result_title);
		}
		
		// When mailSent is false, the completed status appears and the ticket can be shown.
		if(!AppPreferences.mailSent){
			statusText.setText(R.string.transaction_completed);		
			showTicketButton.setVisibility(View.VISIBLE);
		}

		ticketView = (TextView) findViewById(R.id.pay_recipe_test);
		ticketView.setBackgroundColor(Color.WHITE);
		ticketView.setText(AppPreferences.ticketText);
		ticketView.setMovementMethod(new ScrollingMovementMethod());

		Intent lastIntent = getIntent();
		callerActivity = lastIntent.getStringExtra(getPackageName() + ".activity");
		// RESULT_OK with the launching intent is set at once, so an exit that skips onBackPressed
		// still reports OK.
		setResult(Activity.RESULT_OK, lastIntent);

		resultIntent = getIntent();
		final String ca = resultIntent	.getStringExtra(getPackageName() + ".activity");
		// Replaces the value read above with an empty-string fallback, so onBackPressed's
		// contentEquals never sees null.
		callerActivity = ca != null ? ca : "";
	}
}
