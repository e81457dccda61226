/*
 * Shows a reversal's outcome and, if no mail was sent, lets the user view the receipt text and
 * save it as an image. onCreate builds the amount line from the last payment amount and the code
 * that RevReport stored. The show-ticket button swaps the summary views for the receipt and
 * reveals the save button. Close clears the stored receipt text and leaves, either back to the
 * payment caller with a result code or to MainActivity.
 */
package com.alnolix.pos;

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

import unnamed.AppPreferences;
import unnamed.DialogHelper;
import unnamed.ReversalResult;

public class RevResult extends AbsBrandActivity implements View.OnClickListener {

	private Button closeButton, showTicketButton, saveButton;

	private TextView ticketView, headerView, subtitleView, statusView, amountView;
	private Intent intent;
	private boolean fromPayActivity;
	private ReversalResult revRet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_revresult);

		fromPayActivity = getIntent().getBooleanExtra("fromPayActivity", false);
		// May be null if the extra is absent. It is only passed back to the payment caller.
		revRet = (ReversalResult) getIntent().getSerializableExtra("revret");

		closeButton = (Button) findViewById(R.id.closebutton);
		closeButton.setOnClickListener(this);
		showTicketButton = (Button) findViewById(R.id.show_ticket_button);
		showTicketButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save_ticket_button);
		saveButton.setOnClickListener(this);

		TextView statot = (TextView) findViewById(R.id.statot);
		headerView = (TextView) findViewById(R.id.label_storno);
		subtitleView = (TextView) findViewById(R.id.subtitle2);
		statusView = (TextView) findViewById(R.id.storno_message);
		amountView = (TextView) findViewById(R.id.storno);
		// With stored code 20, storno_message2 is used with "?amount?" replaced by the last
		// payment amount. Any other code uses storno_message3.
		if (AppPreferences.getReversalResultCode() == 20) {
			amountView.setText(getString(R.string.storno_message2).replace("?amount?", AppPreferences.getLastPaymentAmount()));
		} else {
			amountView.setText(getString(R.string.storno_message3).replace("?amount?", AppPreferences.getLastPaymentAmount()));
		}
		// With no mail sent, a status line is shown and the receipt can be revealed. Otherwise the
		// show-ticket button keeps its layout visibility.
		if (!AppPreferences.mailSent) {
			statusView.setText(R.string.storno_message4);
			showTicketButton.setVisibility(View.VISIBLE);
		}


		ticketView = (TextView) findViewById(R.id.ticket_view);
		ticketView.setBackgroundColor(Color.WHITE);
		ticketView.setText(AppPreferences.ticketText);
		ticketView.setMovementMethod(new ScrollingMovementMethod());

		String storno_message = getString(R.string.transaction_message);
		if(getIntent() != null && getIntent().getStringExtra("storno_message") != null)
			storno_message = getIntent().getStringExtra("storno_message");
	}

	/**
	 * Renders ticketView to a JPEG at quality 95 under /TICKET/ on external storage, named like
	 * yyyy_MM_dd_HH_mm_ss.jpg. The button stays disabled after one attempt. "saved" is true only
	 * if the folder step and the write both succeed.
	 */
	private void saveTicket() {
		saveButton.setEnabled(false);
		boolean saved = false;
		try {
			String date = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
			String time = new SimpleDateFormat("HH_mm_ss").format(new Date());
			String dir = Environment.getExternalStorageDirectory().toString() + "/TICKET/";
			String file = dir + (date + "_" + time + ".jpg");
			boolean created = false;
			try {
				File folderDir = new File(dir);
				if (!folderDir.exists()) {
					folderDir.mkdirs();
					// The empty file is only pre-created when the folder was just made. Otherwise
					// the output stream creates it.
					File ticketFile = new File(file);
					if (!ticketFile.exists()) {
						ticketFile.createNewFile();
					}
				}
				created = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The drawing cache provides the view as drawn, so the saved image matches what is on
			// screen.
			ticketView.setDrawingCacheEnabled(true);
			try (FileOutputStream out = new FileOutputStream(file)) {
				ticketView.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 95, out);
			}
			// If opening or writing the stream throws IOException, this line is skipped and saved
			// stays false.
			saved = created;
		} catch (IOException e) {
			e.printStackTrace();
		}
		DialogHelper.showAlert(this, R.string.app_info,
				saved ? R.string.message_ticket_saved_success : R.string.message_ticket_saved_error,
				2131558519);
	}

	/**
	 * From the payment screen, it returns RESULT_OK with a "result" extra. Otherwise it starts
	 * MainActivity, naming RevResult as the screen it came from. Both paths finish this activity.
	 */
	@Override
	public void onBackPressed() {
		if (fromPayActivity) {
			Intent data = new Intent();
			// reversalResult holds RevReport's last reversal result code. Codes 20 and 23 report 20
			// without the receipt; any other code reports 0 with it.
			if (AppPreferences.reversalResult == 20 || AppPreferences.reversalResult == 23) {
				data.putExtra("result", 20);
			} else {
				data.putExtra("result", 0);
				data.putExtra("revret", revRet);
			}
			setResult(RESULT_OK, data);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra(getPackageName() + ".activity", "RevResult");
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.closebutton) {
			// Clearing the stored receipt before leaving keeps it from appearing on a later result
			// screen.
			AppPreferences.ticketText = "";
			onBackPressed();
		} else if(v.getId() == R.id.show_ticket_button) {
			// The receipt replaces the header, subtitle, status and amount views, and only then
			// can it be saved.
			ticketView.setVisibility(View.VISIBLE);
			amountView.setVisibility(View.GONE);
			statusView.setVisibility(View.GONE);
			headerView.setVisibility(View.GONE);
			subtitleView.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
			showTicketButton.setVisibility(View.GONE);
		} else if(v.getId() == R.id.save_ticket_button) {
			saveTicket();
		}
	}

}
