/*
 * Run on the UI thread, it schedules a TerminalPollTask five seconds later on that thread's
 * looper, carrying the activity, search dialog and amount needed to retry a payment.
 */
package com.alnolix.pos;

import android.app.AlertDialog;
import android.os.Handler;

public class DelayedPollTask implements Runnable {

    final PayActivity activity;
    final AlertDialog dialog;
    final double amount;

    public DelayedPollTask(PayActivity activity, AlertDialog dialog, double amount) {
        this.activity = activity;
        this.dialog = dialog;
        this.amount = amount;
    }

    public void run() {
        (new Handler())
                .postDelayed(new TerminalPollTask(this), 5000);
    }
}
