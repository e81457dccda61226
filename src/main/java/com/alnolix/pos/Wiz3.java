/*
 * Runs one terminal command on a background thread and turns the integer code it returns into
 * progress and alert dialogs on the UI thread. A button press, or code 120, calls
 * startTransaction. That method checks connectivity, then posts code 100 to open the progress
 * dialog, and then posts the command's own result code. Code 0 records completion in
 * AppPreferences and opens Wiz4, while most other codes close the progress dialog and show an
 * alert. When the caller extra is PayActivity, Wiz4 is started for a result, and its result code
 * is copied into this activity's reply to its own caller.
 */
package com.alnolix.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.AppLog;
import unnamed.ConnectivityChecker;
import unnamed.AppPreferences;
import unnamed.DialogHelper;

/**
 * Fourth wizard step: runs a terminal command on a worker thread and turns its result code into
 * dialogs, then moves on to Wiz4 on success.
 */
public class Wiz3
		extends AbsMPOSActivity
		implements View.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Checked at the start of every startTransaction, so no worker thread starts while offline.
	 */
	public ConnectivityChecker connectivity 			= new ConnectivityChecker(this);
	public Button button 								= null;
	/**
	 * A new thread is assigned on each startTransaction call, so the field only refers to the most
	 * recent run.
	 */
	public Thread workerThread 							= null;
	public AlertDialog alertDialog 						= null;
	/**
	 * Shared by toggleProgress, the handler cases that change its message, and
	 * DialogClickListener; it stays null until the first progress dialog is shown.
	 */
	public ProgressDialog progressDialog 				= null;

	public Intent resultIntent;// dati da restituire in uscita
	/**
	 * Never null after onCreate, because a missing extra becomes an empty string; only the value
	 * PayActivity switches launchTarget and onBackPressed into result-returning mode.
	 */
	public String callerName;
	public Intent targetIntent;
	/**
	 * Counts failures reported by codes 1, 9, 101 and unknown codes, and is reset only in
	 * onCreate. On the first failure it is 0, so the error wording is used and it becomes 1; any
	 * later failure sees 1 or more and gets the last-attempt wording.
	 */
	public int attemptCount;

    @SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			String title;
			String errMessage;

			switch (message.what) {
			// Success: the completion flag is stored before the progress dialog closes and Wiz4 is
			// launched.
			case 0:
				AppPreferences.setDllDone("OK");
				toggleProgress(false);
				launchTarget();
				break;

			default:
				AppLog.log("Wiz3", "Message: " + message.what);
				// i codici non gestiti proseguono come il caso 1
			case 1:
				toggleProgress(false);

				// Example: the first code 1 shows the error title with msg_retry_confirm, and the
				// second shows msg_last_attempt with msg_retry_confirm_last_attempt.
				if (attemptCount == 0) {
					title = getString(R.string.error);
					errMessage = getString(R.string.msg_retry_confirm);
				} else {
					title = getString(R.string.msg_last_attempt);
					errMessage = getString(R.string.msg_retry_confirm_last_attempt);
				}
				showAlertDialog(title, errMessage, getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				attemptCount++;
				break;
			case 3:
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_get_string_error),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 9:
				toggleProgress(false);

				if (attemptCount == 0) {
					title = getString(R.string.error);
					errMessage = getString(R.string.msg_retry_confirm_later);
				} else {
					title = getString(R.string.msg_last_attempt);
					errMessage = getString(R.string.msg_retry_confirm_last_attempt);
				}
				showAlertDialog(title, errMessage, getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				attemptCount++;
				break;
			// Posted by the worker before the command result, and both go through the same handler
			// queue, so this dialog is open before the result code dismisses it.
			case 100:
				AppLog.log("Wiz3", "case 100: Attendere prego. L'operazione potrebbe durare alcuni minuti ...");
				toggleProgress(true);
				progressDialog.setMessage(getString(R.string.msg_wait_please_duration));
				break;
			case 101:
				AppLog.log("Wiz3", "case 101: " + getString(R.string.msg_download_bad));
				toggleProgress(false);

				if (attemptCount == 0) {
					title = getString(R.string.error);
					errMessage = getString(R.string.msg_download_bad);
				} else {
					title = getString(R.string.msg_last_attempt);
					errMessage = getString(R.string.msg_retry_confirm_last_attempt);
				}
				showAlertDialog(title, errMessage, getString(R.string.popup_button_ok), null,0, android.R.drawable.ic_dialog_alert);
				attemptCount++;
				break;
			case 102:
				AppLog.log("Wiz3", "case 102: " + getString(R.string.msg_comm_interrupted));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_comm_interrupted),getString(R.string.popup_button_ok), null,0, android.R.drawable.ic_dialog_info);
				break;
			case 103:
				AppLog.log("Wiz3", "case 103: " + getString(R.string.msg_connection_failed));
				toggleProgress(false);

				showAlertDialog(getString(R.string.warning), getString(R.string.msg_connection_failed),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			case 104:
				AppLog.log("Wiz3", "case 104: " + getString(R.string.msg_invalid_parameter));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_invalid_parameter),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 105:
				AppLog.log("Wiz3", "case 105: " + getString(R.string.msg_memory_not_available));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_memory_not_available),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 106:
				AppLog.log("Wiz3", "case 106: " + getString(R.string.msg_string_not_found));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_string_not_found),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 107:
				AppLog.log("Wiz3", "case 107: " + getString(R.string.msg_pinpad_detached));
				toggleProgress(false);

				// Uses the last-attempt title straight away and leaves attemptCount unchanged.
				title = getString(R.string.msg_last_attempt);
				showAlertDialog(title, getString(R.string.msg_pinpad_detached), getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			case 108:
				AppLog.log("Wiz3", "case 108: " + getString(R.string.msg_pinpad_attached));
				// Only closes the progress dialog; no alert is shown.
				toggleProgress(false);
				break;
			case 109:
				AppLog.log("Wiz3", "case 109: " + getString(R.string.msg_pin_entry_disabled));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_pin_entry_disabled),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 110:
				AppLog.log("Wiz3", "case 110: " + getString(R.string.msg_writing_to_memory_not_allowed));
				toggleProgress(false);

				showAlertDialog(getString(R.string.warning), getString(R.string.msg_writing_to_memory_not_allowed),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			case 111:
				AppLog.log("Wiz3", "case 111: " + getString(R.string.msg_memory_full_during_update));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_memory_full_during_update),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 112:
				AppLog.log("Wiz3", "case 112: " + getString(R.string.msg_updating_not_allowed));
				toggleProgress(false);

				showAlertDialog(getString(R.string.warning), getString(R.string.msg_updating_not_allowed),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;

			case 116:
				AppLog.log("Wiz3", "case 116: " + getString(R.string.msg_msUpdater_failed));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_msUpdater_failed),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			case 117:
				AppLog.log("Wiz3", "case 117: " + getString(R.string.msg_dll_not_found));
				toggleProgress(false);

				showAlertDialog(getString(R.string.warning), getString(R.string.msg_dll_not_found),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			case 119:
				AppLog.log("Wiz3", "case 119: " + getString(R.string.msg_pinpad_reading_card));
				toggleProgress(false);

				showAlertDialog(getString(R.string.error), getString(R.string.msg_pinpad_reading_card),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;
			case 120:
				AppLog.log("Wiz3", "case 120: " + getString(R.string.msg_retrying));
				// Starts a new run without closing the current dialog first; the next code 100
				// calls toggleProgress(true), which dismisses the old dialog before opening a new
				// one.
				startTransaction();
				break;
			case 121:
				AppLog.log("Wiz3", "case 121: " + getString(R.string.msg_wait_please));
				toggleProgress(false);

				title = getString(R.string.error);
				showAlertDialog(title, getString(R.string.msg_wait_please),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_info);
				break;

			case 123:
				AppLog.log("Wiz3", "case 123: " + getString(R.string.battery_gauge_level_description_input_card));
				// Replaces the progress dialog with a new one that shows the card-input message
				// instead of the wait message.
				toggleProgress(true);
				progressDialog.setMessage(getString(R.string.battery_gauge_level_description_input_card));
				break;
			case 124:
				AppLog.log("Wiz3", "case 124: " + getString(R.string.battery_gauge_level_description_normal_msg));
				// Only logs, so whatever dialog is open stays as it is.
				break;
			case 125:
				AppLog.log("Wiz3", "case 125: " + getString(R.string.battery_gauge_level_description_low_msg));
				toggleProgress(false);

				showAlertDialog(getString(R.string.msg_last_attempt), getString(R.string.battery_gauge_level_description_low_msg),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			case 127:
				AppLog.log("Wiz3", "case 127: " + getString(R.string.msg_temperature_gauge_level_description_low_msg));
				toggleProgress(false);

				showAlertDialog(getString(R.string.msg_last_attempt), getString(R.string.msg_temperature_gauge_level_description_low_msg),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;

			case 128:
				AppLog.log("Wiz3", "case 128: " + getString(R.string.msg_temperature_gauge_level_description_high));
				toggleProgress(false);

				showAlertDialog(getString(R.string.msg_last_attempt), getString(R.string.msg_temperature_gauge_level_description_high),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;

			case 152:
				AppLog.log("Wiz3", "case 152: " + getString(R.string.msg_master_update));
				toggleProgress(false);

				showAlertDialog(getString(R.string.msg_last_attempt), getString(R.string.msg_master_update),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;

			case 153:
				AppLog.log("Wiz3", "case 153: " + getString(R.string.msg_slave_update));
				toggleProgress(false);

				showAlertDialog(getString(R.string.msg_last_attempt), getString(R.string.msg_slave_update),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;

			case 243:
				AppLog.log("Wiz3", "case 243: " + getString(R.string.msg_terminal_params_update_ended));
				// Changes the text of the progress dialog already on screen without closing it,
				// unlike code 244, which closes it and shows an alert.
				progressDialog.setMessage(getString(R.string.msg_terminal_params_update_ended));
				break;

			case 244:
				AppLog.log("Wiz3", "case 244: " + getString(R.string.msg_terminal_params_update_from_server_ended));
				toggleProgress(false);

				showAlertDialog(getString(R.string.msg_last_attempt), getString(R.string.msg_terminal_params_update_from_server_ended),
						getString(R.string.popup_button_ok), null, 0, android.R.drawable.ic_dialog_alert);
				break;
			}
		}
	};

	// ---------------------------------------------------------------------
	// crea la finestra di dialogo e gestisce l'input dell'utente
	// title: titolo principale
	// message: riga principale di testo
	// positiveButton: label tasto di scelta 1
	// negativeButton: label tasto di scelta 2
	// ---------------------------------------------------------------------
	public final void showAlertDialog(String title, String message, String positiveButton, String negativeButton, int id, int iconcode) {
		// The dialog cannot be cancelled, so only a button click dismisses it. Each button is
		// added only when its label is non-null. Every handler call passes a null negative label
		// and id 0, so those alerts have a single OK button whose listener takes no action beyond
		// the dialog's own dismissal.
		final AlertDialog.Builder builder = new AlertDialog.Builder(Wiz3.this);
		builder.setMessage(message).setCancelable(false);
		builder.setIcon(iconcode);
		builder.setTitle(title);
		if (positiveButton != null)
			builder.setPositiveButton(positiveButton, new DialogClickListener(id));
		if (negativeButton != null)
			builder.setNegativeButton(negativeButton, new DialogClickListener(id));
		alertDialog = builder.create();
		// An exception thrown by show is printed, and the dialog is then not displayed;
		// alertDialog still refers to it.
		try {
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only id 3 does anything. Its positive button opens a wait dialog through DialogHelper,
	 * assigned directly to progressDialog, and its negative button reopens the download progress
	 * through toggleProgress. Any other id leaves a click with no effect.
	 */
	public class DialogClickListener implements DialogInterface.OnClickListener {
		public int id = 0;

		public DialogClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (id) {

			case 3:
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					progressDialog = DialogHelper.showProgress(Wiz3.this, R.string.progress_dialog_title_wait, R.string.progress_dialog_message_wait, R.drawable.ic_logo,
							true, Wiz3.this);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					toggleProgress(true);
					break;
				}
				break;

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wiz3);

		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		TextView tvLine1 = (TextView) findViewById(R.id.texti1);
		TextView tvLine2 = (TextView) findViewById(R.id.texti2);
		TextView tvLine3 = (TextView) findViewById(R.id.texti3);

		// The only reset point, so the attempt wording carries over across retries for as long as
		// this activity instance lives.
		attemptCount = 0;
		resultIntent = getIntent();
		// The caller is named by an extra whose key is the package name followed by .activity;
		// Wiz4 reads the same key.
		callerName = resultIntent.getStringExtra(getPackageName()+".activity");
		callerName = (callerName == null) ? "" : callerName;
		// Built once and reused by every launchTarget call, so extras added for PayActivity remain
		// on it.
		targetIntent = new Intent( this, Wiz4.class);
	}

	public final void toggleProgress( boolean show) {
		// Closing before any progress dialog exists throws a NullPointerException, which is caught
		// here, so callers can dismiss unconditionally. Opening closes the previous dialog first.
		try {
			if (show) {
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = DialogHelper.showProgress(this, R.string.progress_dialog_title_dll_downloading_button_cancel, 0, android.R.drawable.ic_dialog_info,
						false, Wiz3.this);
			} else
				progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 600 must match the case in onActivityResult. For any other caller, Wiz4 is
	 * started without a result and this activity stays on the back stack.
	 */
	public final void launchTarget() {
		if (callerName.contentEquals("PayActivity")) {
			targetIntent.putExtra(getPackageName()+".activity", "PayActivity");
			startActivityForResult( targetIntent, 600);
		} else {
			startActivity(targetIntent);
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data) {
		AppLog.log("Wiz3", "onActivityResult " + resultCode);
		switch (requestCode) {
		case 600:
			if (resultCode == RESULT_OK) {
				// A missing result extra defaults to 0 on RESULT_OK and to 1 otherwise, as in the
				// else branch.
				int resultData = data.getIntExtra("result", 0);
				resultIntent.putExtra("result", resultData);
				// The incoming intent is reused as the reply, so the extras it arrived with go
				// back to the caller along with result.
				setResult( Activity.RESULT_OK, resultIntent);
				AppLog.log("Wiz3", ">> ResultCode: " + resultCode);
				finish();
			} else {
				int resultData = data.getIntExtra("result", 1);
				resultIntent.putExtra("result", resultData);
				setResult( Activity.RESULT_CANCELED, resultIntent);
				AppLog.log("Wiz3", ">> ResultCode: " + resultCode + " data: " + resultData);
				finish();
			}
			break;

		default:
			AppLog.log("Wiz3", ">> ResultCode: DEFAULT" + resultCode);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (callerName.contentEquals("PayActivity")) {
			// Result 99 with RESULT_CANCELED tells a PayActivity caller that the user left here;
			// other callers get no result set.
			resultIntent.putExtra("result", 99);
			setResult(Activity.RESULT_CANCELED, resultIntent);
		}
		finish();
	}

	/**
	 * Empty, so a cancel reported to this listener causes no retry and no cleanup.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			startTransaction();
			break;
		default:
			break;
		}
	}

	public final void startTransaction() {

		// Without a connection, an alert is shown and the method returns before any thread or
		// progress dialog is created.
		if (!connectivity.isConnected()) {
			DialogHelper.showAlert(	this, R.string.msg_last_attempt, R.string.network_connection_unavailable, R.string.popup_button_close);
			return;
		}

		workerThread = new Thread() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(100);// visualizza ProgressDialog
				// runCommand is called on the worker thread, and the integer it returns is posted
				// as the message code that handleMessage dispatches on.
				messageHandler.sendEmptyMessage(terminal.runCommand(1));
			}
		};
		workerThread.start();
	}
}
