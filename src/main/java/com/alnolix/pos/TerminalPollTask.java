/*
 * Runs five seconds after startPayment found the terminal client disconnected. Either way it
 * closes the search dialog: a still-disconnected client finishes the activity with canceled result
 * 130, and a connected one retries the payment on a PaymentRetryThread.
 */
package com.alnolix.pos;

import android.app.Activity;

public class TerminalPollTask implements Runnable {

    final DelayedPollTask delayedTask;

    public TerminalPollTask(DelayedPollTask delayedTask) {
        this.delayedTask = delayedTask;
    }

    public void run() {
        if (!this.delayedTask.activity.posClient.isConnected()) {
            this.delayedTask.dialog.dismiss();
            this.delayedTask.activity.requestIntent.putExtra("result", 130);
            this.delayedTask.activity.setResult(Activity.RESULT_CANCELED, this.delayedTask.activity.requestIntent);
            this.delayedTask.activity.finish();
            return;
        }

        this.delayedTask.dialog.dismiss();

        new PaymentRetryThread(this).start();
    }
}
