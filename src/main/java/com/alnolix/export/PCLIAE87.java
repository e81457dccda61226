/*
 * Keeps one process-wide terminal wrapper around a Core, which register creates or replaces and
 * then connects using the back-office URL and client key from SettingsStore. Each screen listener
 * is paired with one Link in a Hashtable, and the Link turns Core connection events and
 * ServiceConnection callbacks into onPclConnected and onPclError. Most methods call Core directly
 * on the caller's thread. requestHostTotals, closeDay, findTerminal and sendReceiptEmail instead
 * run their Core call on AsyncTask's thread pool and pass the result to the callback in
 * onPostExecute. register is synchronized on the class; the instance methods are not.
 */
package com.alnolix.export;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.alnolix.core.Core;

import java.util.Hashtable;

import unnamed.AuthCredentials;
import unnamed.ConnectionListener;
import unnamed.HistoryParser;
import unnamed.MailRequest;
import unnamed.MerchantInfo;
import unnamed.PayReturnData;
import unnamed.PclListener;
import unnamed.ReadResponse;
import unnamed.Receipt;
import unnamed.ReversalResult;
import unnamed.SettingsStore;
import unnamed.SocialLinks;
import unnamed.StatusBridge;
import unnamed.TotalsResponse;
import unnamed.TransactionParams;
import unnamed.ValueCallback;

/**
 * The terminal as the screens see it: one per application, over the application's Core.
 * Screens register in onStart and get it back through onTerminalAttached; the calls that take a
 * ValueCallback run on a worker and answer on the UI thread, the others block and are called by
 * the screens from their own workers.
 */
public class PCLIAE87 {
    /**
     * register replaces this whenever the application context differs from the one its Core holds,
     * so Links registered on the previous instance stay with that instance.
     */
    public static PCLIAE87 instance;

    public Core core;
    /**
     * Holds one Link per listener. Hashtable refuses null keys, so registering a null listener
     * throws NullPointerException at put, after connect has already run.
     */
    public Hashtable<PclListener, Link> links = new Hashtable<>();

    public PCLIAE87(Core core) {
        this.core = core;
    }

    /**
     * Forwards the Core's link events to one screen.
     */
    public static class Link implements ConnectionListener<PclListener>, ServiceConnection {
        public final PclListener listener;

        public Link(PclListener listener) {
            this.listener = listener;
        }

        /**
         * A Core event and a service bind both arrive at the same listener calls.
         */
        @Override
        public void onConnected() {
            listener.onPclConnected();
        }

        @Override
        public void onDisconnected() {
            // Losing the link is reported to the screen as an error, not as a separate event.
            listener.onPclError();
        }

        /**
         * Service binding callbacks reuse the Core event path, so a screen sees the same calls
         * whichever source signals the link.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onDisconnected();
        }
    }

    public static synchronized void register(Context context, PclListener listener) {
        // Keys the shared instance on the application context, falling back to the given context
        // when that is null, so all screens share one Core.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This is a reference comparison: only a different Context object leads to a new Core.
        if (instance == null || instance.core.context != app) {
            Core core = new Core(app);
            core.statusBridge = new StatusBridge();
            instance = new PCLIAE87(core);
        }
        SettingsStore settings = SettingsStore.getInstance(app);
        // Connects on every register, even when the instance is reused; a nonzero code is reported
        // to the screen only after it is attached.
        int rc = instance.core.connect(settings.getString("shared_url_bo"), settings.getString("shared_client_key"));

        Link link = new Link(listener);
        // Registering the same listener again swaps its Link and removes the old one from Core, so
        // events are not delivered twice.
        Link previous = instance.links.put(listener, link);
        if (previous != null) {
            instance.core.removeListener(previous);
        }
        instance.core.addListener(link, link);
        // The screen receives the terminal before any onPclError, so its error handling can
        // already use it.
        listener.onTerminalAttached(instance);
        if (rc != 0) {
            listener.onPclError();
        }
    }

    public void unregister(Context context, PclListener listener) {
        // A listener that was never registered leaves both the table and Core untouched.
        Link link = links.remove(listener);
        if (link != null) {
            core.removeListener(link);
        }
    }

    public boolean isConnected() {
        return core.isServiceReady();
    }

    /**
     * Makes the terminal with this Bluetooth address the one the PCL service talks to.
     */
    public void connect(String macAddress) {
        // The companion is chosen before reconnect, so the new connection goes to this address.
        core.activateCompanion(macAddress);
        core.reconnect();
    }

    public PayReturnData payAmount(double amount) {
        return core.payAmount(amount);
    }

    public void disconnect() {
        core.disconnect();
    }

    public MerchantInfo getMerchantInfo() {
        MerchantInfo info = new MerchantInfo();
        info.id = core.getTermId();
        info.title = core.getBrand();
        // The subtitle repeats the terminal id shown as id, and the title is the brand.
        info.subtitle = core.getTermId();
        info.partitaIva = core.getPartitaIva();
        info.user2 = core.getUser2();
        return info;
    }

    public int setSocialLinks(String user1, String user2, SocialLinks links) {
        return core.setSocialLinks(user1, user2, links);
    }

    public PayReturnData queryStatus() {
        return core.readPaymentResult();
    }

    public ReversalResult reverseTransaction() {
        return core.reverseTransaction();
    }

    public int sendMailRequest(MailRequest mailRequest, AuthCredentials credentials, TransactionParams params) {
        return core.processPayment(mailRequest, credentials, params);
    }

    public String getTicketLines() {
        return core.getTicketLines();
    }

    public int getHistory(int reportType, String termId, StringBuilder output) {
        return core.getReport(reportType, termId, output);
    }

    public int runCommand(int keypad) {
        return core.startTerminal(keypad);
    }

    public int activateTerminal(String slot, String fabCode) {
        return core.activateTerminal(slot, fabCode);
    }

    public int checkTmlUpdates() {
        return core.checkTmlUpdates();
    }

    public int setupTmsParams() {
        return core.setupTmsParams();
    }

    public String getBrand() {
        return core.getBrand();
    }

    /**
     * Today's totals as the back-office recorded them: sales less reversals, in cents.
     */
    public void requestHostTotals(final ValueCallback<TotalsResponse> callback) {
        new AsyncTask<Void, Void, TotalsResponse>() {
            @Override
            protected TotalsResponse doInBackground(Void... params) {
                TotalsResponse totals = new TotalsResponse();
                String termId = core.getTermId();
                StringBuilder document = new StringBuilder();
                // Report type 3 is what these totals are built from; every other step depends on
                // the returned code.
                int rc = core.getReport(3, termId, document);
                long cents = 0;
                if (rc == 0) {
                    HistoryParser parser = HistoryParser.create(termId);
                    parser.parse(document.toString());
                    for (Receipt receipt : parser.getReceipts()) {
                        // "S" receipts are subtracted and all others, including a null type, are
                        // added. For example, a 1250 non-"S" receipt and a 300 "S" receipt give
                        // 950.
                        cents += "S".equals(receipt.operationType) ? -receipt.amountCents : receipt.amountCents;
                    }
                }
                // Code 26 is reported as success. Because parsing runs only for code 0, its amount
                // stays "0", as it does for every failing code.
                totals.resultCode = rc == 26 ? 0 : rc;
                totals.amount = String.valueOf(cents);
                return totals;
            }

            @Override
            protected void onPostExecute(TotalsResponse totals) {
                callback.accept(totals);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void closeDay(final ValueCallback<ReadResponse> callback) {
        new AsyncTask<Void, Void, ReadResponse>() {
            @Override
            protected ReadResponse doInBackground(Void... params) {
                // closeDay only reads data on the worker and hands the ReadResponse to the
                // callback on the UI thread.
                return core.readData();
            }

            @Override
            protected void onPostExecute(ReadResponse response) {
                callback.accept(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void findTerminal(final ValueCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Only the result code of the terminal-info read reaches the callback.
                return core.readTerminalInfo(false).result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                callback.accept(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void sendReceiptEmail(final String termId, final String receiptId, final String email, final ValueCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Core takes the email before the receipt id, which is the reverse of this
                // method's parameter order.
                return core.sendReport(termId, email, receiptId);
            }

            @Override
            protected void onPostExecute(Integer result) {
                callback.accept(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
