package com.alnolix.pos;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.ConnectivityChecker;
import unnamed.DialogHelper;

/**
 * Second wizard step: activates the terminal with the merchant's CU and CTI codes at the
 * back-office, fetches its TMS parameters and writes them to it, then moves on to Wiz2.
 */
public class Wiz1
		extends WizStep {
	public ConnectivityChecker connectivity = new ConnectivityChecker(this);
	public EditText cuField;
	public EditText ctiField;

	/**
	 * Code 100 shows the wait; any other is the code of the activation, or of the TMS setup
	 * once the activation is done.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			AppLog.log("Wiz1", "Message: " + message.what);
			if (message.what == 100) {
				progressDialog = DialogHelper.showProgress(Wiz1.this, R.string.attendere_txt, R.string.attivazione_connessione_str, 0, false, null);
				return;
			}
			dismissProgress();
			switch (message.what) {
			case 0:
				launchTarget();
				break;
			case 2:
				DialogHelper.showAlert(Wiz1.this, R.string.error, R.string.alert_161, R.string.popup_button_ok);
				break;
			case 9:
				DialogHelper.showAlert(Wiz1.this, R.string.title_error_pclwiz2, R.string.msg_connection_failed, R.string.popup_button_ok);
				break;
			default:
				DialogHelper.showMessage(Wiz1.this, R.string.error, R.string.attivazione_alert_dialog_message,
						R.string.attivazione_alert_dialog_riprova, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activate();
							}
						}, R.string.attivazione_alert_dialog_chiudi, null, false, null);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNextStep(R.layout.wiz1, R.id.button1, Wiz2.class);

		cuField = (EditText) findViewById(R.id.code_cu);
		ctiField = (EditText) findViewById(R.id.code_cti);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			activate();
		}
	}

	public final void activate() {
		final String cu = cuField.getText().toString().trim();
		final String cti = ctiField.getText().toString().trim();
		if (cu.length() != 20) {
			DialogHelper.showAlert(this, R.string.error, R.string.alert_CU20, R.string.popup_button_ok);
			return;
		}
		if (cti.length() == 0) {
			DialogHelper.showAlert(this, R.string.error, R.string.alert_CTI, R.string.popup_button_ok);
			return;
		}
		if (!connectivity.isConnected()) {
			DialogHelper.showAlert(this, R.string.msg_last_attempt, R.string.network_connection_unavailable, R.string.popup_button_close);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(100);
				int rc = terminal.activateTerminal(cu, cti);
				AppLog.log("Wiz1", "activateTerminal: " + rc);
				if (rc == 0) {
					// The brand the back-office gave is the one whose logo the screens show.
					AppPreferences.setCompanyName(terminal.getBrand());
					AppLog.log("Wiz1", "checkTmlUpdates: " + terminal.checkTmlUpdates());
					rc = terminal.setupTmsParams();
					AppLog.log("Wiz1", "setupTmsParams: " + rc);
				}
				messageHandler.sendEmptyMessage(rc);
			}
		}.start();
	}
}
