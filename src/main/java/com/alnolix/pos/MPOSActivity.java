package com.alnolix.pos;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alnolix.export.PCLIAE87;

import unnamed.DialogHelper;
import unnamed.TerminalListener;

/**
 * Base activity that keeps the bound terminal client from onTerminalAttached and releases it in
 * onStop.
 */
public class MPOSActivity
        extends SecurePrefsActivity
        implements TerminalListener {
    public AlertDialog errorDialog;
    public PCLIAE87 posClient;

    @Override
    public void onPclConnected() {
    }

    @Override
    public void onPclError() {
        showErrorDialog(false);
    }

    @Override
    public void onTerminalAttached(PCLIAE87 terminal) {
        posClient = terminal;
    }

    public void showErrorDialog(final boolean exitOnClose) {
        // Only one error dialog is shown at a time. Failures while it is visible add nothing.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = DialogHelper.showErrorDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // onPclError passes false, so a failure leaves the activity open after the
                    // dialog is closed.
                    if (exitOnClose) {
                        MPOSActivity.this.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PCLIAE87.register(this, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // posClient is null until onTerminalAttached runs, so a stop before binding skips F.
        if (posClient != null)
            posClient.unregister(this, this);
    }
}
