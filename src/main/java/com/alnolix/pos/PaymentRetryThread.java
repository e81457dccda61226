/*
 * Reruns startPayment off the UI thread with the amount and dialog carried through the poll task
 * chain.
 */
package com.alnolix.pos;

public class PaymentRetryThread extends Thread {
    final TerminalPollTask terminalTask;

    public PaymentRetryThread(TerminalPollTask terminalTask) {
        this.terminalTask = terminalTask;
    }

    public void run() {
        this.terminalTask.delayedTask.activity.startPayment(this.terminalTask.delayedTask.amount, this.terminalTask.delayedTask.dialog);
    }
}
