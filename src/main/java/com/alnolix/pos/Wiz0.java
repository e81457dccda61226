package com.alnolix.pos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import unnamed.DialogHelper;

/**
 * First wizard step: connects the paired terminal and, once it answers, moves on to Wiz1.
 */
public class Wiz0
		extends WizStep {

	/**
	 * Code 0: the terminal answers; code 9: it does not.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			dismissProgress();
			if (message.what == 0) {
				launchTarget();
			} else {
				DialogHelper.showAlert(Wiz0.this, R.string.title_error_pclwiz2, R.string.msg_connection_failed, R.string.popup_button_ok);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNextStep(R.layout.wiz0, R.id.button0, Wiz1.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button0) {
			startConnection();
		}
	}

	/**
	 * Points the service at the paired terminal, then waits up to 10 s for it to answer.
	 */
	public final void startConnection() {
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			connectBluetooth();
		}
		progressDialog = DialogHelper.showProgress(this, R.string.attendere_txt, R.string.attivazione_pcl_str, 0, false, null);
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < 20 && !terminal.isConnected(); i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				messageHandler.sendEmptyMessage(terminal.isConnected() ? 0 : 9);
			}
		}.start();
	}
}
