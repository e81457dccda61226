/*
 * Drives a payment terminal through a bound PclService and keeps its results in SettingsStore
 * preferences. Most POS commands follow one pattern: a byte array starting with 0x1a goes out
 * through sendBytes, and the caller polls receiveBytes every 250 ms until replyReceived turns
 * true, returning 9 as soon as isServiceReady fails. The stored preferences link the methods:
 * activation saves Termid and URLs, payAmount and reverseTransaction save the last operation and
 * its ticket, and processPayment sends that operation to the back office and clears it. Connection
 * state is split between the static serviceReady flag, the pclService reference set by
 * PclConnection, and StateReceiver, and listeners hear of changes on the main thread. The
 * sessionOpen flag enforces the order payment or reversal, then processPayment, since
 * checkReadyForOperation answers 98 while it is set.
 */
package com.alnolix.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alnolix.pclservice.IPclService;
import com.alnolix.pclservice.PclBinder;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclutilities.PclUtilities;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import unnamed.ActivationResponse;
import unnamed.ApiFactory;
import unnamed.AuthCredentials;
import unnamed.ConfigRequest;
import unnamed.ConfigResponse;
import unnamed.ConnectionListener;
import unnamed.Logger;
import unnamed.MacisRequest;
import unnamed.MailRequest;
import unnamed.OperationRequest;
import unnamed.PayReturnData;
import unnamed.PrimaryServer;
import unnamed.ReadResponse;
import unnamed.ReceiptData;
import unnamed.ReportService;
import unnamed.ReversalResult;
import unnamed.ServerListener;
import unnamed.ServiceRequest;
import unnamed.ServiceResponseHandler;
import unnamed.SettingsStore;
import unnamed.SocialLinks;
import unnamed.StatusBridge;
import unnamed.StatusServer;
import unnamed.TerminalInfo;
import unnamed.TicketResponse;
import unnamed.TicketXmlBuilder;
import unnamed.TransactionManager;
import unnamed.TransactionParams;
import unnamed.TransactionReturn;

public class Core {
    /**
     * Process-wide switch read by isServiceReady; connect sets it to true and disconnectAndReset
     * to false, so while it is false every command returns 9 even with a bound service.
     */
    public static boolean serviceReady;
    /**
     * connect accepts only a client key equal to this value, and getTicketLines returns stored
     * lines only while it is empty; being static, it is shared by all Core instances.
     */
    public static String activeClientKey = "";
    /**
     * Seconds value that formatTimestamp writes into each timestamp; it runs 1 to 59 and then 0,
     * so consecutive timestamps for the same minute get different seconds.
     */
    public static int secondCounter;
    /**
     * Static so that at most one receiver is registered for the whole process:
     * registerStateReceiver creates it only when null and unregisterStateReceiver resets it.
     */
    public static StateReceiver stateReceiver;
    /**
     * Set by PclConnection when the service binds and cleared on disconnect or disconnectAndReset;
     * isServiceReady requires it, so commands that pass that check can call it directly.
     */
    public IPclService pclService;
    /**
     * Non-null from startBinding until unbindService; startBinding uses it as the marker that a
     * binding already exists or is in progress.
     */
    public PclConnection serviceConnection;
    /**
     * Status code of the last checkReadyForOperation run by payAmount, reverseTransaction or
     * setupTmsParams.
     */
    public int lastStatusCode;
    /**
     * Server task on port 6000, created by startMainServer and closed by closeServerConnection.
     */
    public PrimaryServer primaryServer;
    /**
     * Listener handed to primaryServer each time startServers starts it.
     */
    public ServerListener primaryListener;
    /**
     * Server task on port 6002, created by startStatusServer; closeStatusServer closes it through
     * getStatusServer.
     */
    public StatusServer statusServer;
    /**
     * Listener handed to the status server each time startServers starts it.
     */
    public StatusBridge statusBridge;
    /**
     * True from startBinding until the first StateReceiver broadcast; the delayed check in
     * PclConnection notifies listeners only while it is still true. Volatile because it is set on
     * the thread started by connect and read or cleared by callbacks on other threads.
     */
    public volatile boolean serviceBinding;
    /**
     * Registered connection listeners mapped to the ServiceConnection given with them; only the
     * keys are used here, to notify each listener on the main thread.
     */
    public Hashtable<ConnectionListener<?>, ServiceConnection> listeners = new Hashtable<>();
    /**
     * Reply flag shared by every command: cleared before a message is sent, set by receiveBytes
     * when a non-empty message whose first byte is not 0xAA arrives, and polled by the wait loops.
     */
    public boolean replyReceived = false;
    /**
     * Number of valid bytes in the buffer returned by formatTicket; readTicketResponse resets it
     * to 0 so that an empty ticket parses with length 0.
     */
    public int formattedLength = 0;
    /**
     * Gates the building of debug strings in sendBytes, receiveBytes and several other methods.
     */
    public boolean debugLog = false;
    public String packageName = "";
    /**
     * Passed with packageName to PclService by startBinding and to PclUtilities by
     * activateCompanion.
     */
    public String fileName = "pairing_addr.txt";
    /**
     * getTicketLines returns stored ticket lines only while this is true.
     */
    public boolean dynamicBridgeEnabled = true;
    /**
     * True between onServiceConnected and onServiceDisconnected or unbindService; connect uses it
     * to choose between reporting the current state and starting a new binding.
     */
    public boolean bound = false;
    /**
     * Terminal software version stored by checkReadyForOperation; setupTmsParams and payAmount
     * choose their message format from it, so it is meaningful only after a successful check.
     */
    public String ecrVersion = "";
    /**
     * These two flags record which servers startServers opened, so that stopServers closes only
     * those and then clears the flags.
     */
    public boolean mainServerRequested = false;
    public boolean statusServerRequested = false;
    /**
     * Set after a payment or reversal stores its ticket and cleared by processPayment; while it is
     * set, checkReadyForOperation returns 98, so a new payment or reversal needs processPayment
     * first.
     */
    public boolean sessionOpen = false;
    public Context context;

    static {
        "0123456789abcdef".toCharArray();
        stateReceiver = null;
        // Loads the native library that provides checkRootNative; this runs once, when the class
        // is initialized.
        System.loadLibrary("rootcheck");
    }

    /**
     * This function is used at startup for initialize the core part
     *
     * @param context
     */
    public Core(Context context) {
        // Keeps the context for preferences, binding and broadcasts; packageName is sent to the
        // service on binding and used for the app version lookups.
        this.context = context;
        packageName = context.getPackageName();
    }

    /**
     * Renders the first len bytes as two digits per byte, separated by commas, and drops the
     * trailing comma, e.g. {0x12, 0x34} with len 2 gives 12,34. Returns null when bytes is null or
     * len is zero or negative; a len larger than the array throws.
     */
    public static StringBuffer formatBytes(byte[] bytes, int len) {
        if (bytes != null && len > 0) {
            final String[] v = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "", "", "", "", "" };
            StringBuffer buff = new StringBuffer(len * 2);

            for (int j = 0; j < len; j++) {
                final byte x = (byte) (bytes[j] & 0xf0);
                final byte y = (byte) ((x >>> 4) & 0xf);
                buff.append(v[y]);
                final byte z = (byte) (bytes[j] & 0xf);
                buff.append(v[z]);
                buff.append(",");
            }

            return buff.delete(buff.length() - 1, buff.length());
        }
        return null;
    }

    /**
     * True when version parses as a number of at least 8.55: 8.55 and 9 pass, 8.5 fails. Text that
     * is not a number gives false instead of throwing. payAmount uses it on ecrVersion to allow
     * the extended payment message.
     */
    public static boolean isAtLeast855(String version) {
        double currentVersion;
        try {
            currentVersion = Double.parseDouble(version);
        } catch (NumberFormatException e) {
            return false;
        }
        return !(currentVersion < 8.55);
    }

    /**
     * True when version parses to at least 13.01; the 43.0 branch gives the same answer early.
     * 13.0 gives false and 13.01 gives true, and unparsable text gives false because the exception
     * is swallowed. setupTmsParams uses it to choose between the POS message and the service call.
     */
    public static boolean isEcrVersionSupported(String version) {
        boolean supported = false;
        try {
            double currentVersion = Double.parseDouble(version);
            if (currentVersion >= 43.0) {
                return true;
            }
            if (currentVersion >= 13.01) {
                supported = true;
            }
        } catch (NumberFormatException e) {
        }
        return supported;
    }

    /**
     * Parses a ddMMyyHHmm timestamp and reformats it with adfmt, filling the seconds from
     * secondCounter instead of zero. Uses the default locale and time zone. Any parse or format
     * error, including null input, prints the trace and returns an empty string.
     */
    public static String formatTimestamp(String timestamp, String adfmt) {
        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyHHmm");
        String adjustedFormattedTimestamp;
        try {
            Date unformattedTimestamp = formatter.parse(timestamp);
            // The counter advances before use: after 59 comes 60, which resets to 0, so the
            // seconds cycle 1, 2 ... 59, 0.
            secondCounter += 1;
            if (secondCounter == 60)
                secondCounter = 0;
            unformattedTimestamp.setSeconds(secondCounter);
            adjustedFormattedTimestamp = new SimpleDateFormat(adfmt).format(unformattedTimestamp);
        } catch (Exception e) {
            e.printStackTrace();
            adjustedFormattedTimestamp = "";
        }
        return adjustedFormattedTimestamp;
    }

    /*
     * Check if device is rooted
     */
    public static native boolean checkRootNative();

    /**
     * Delegates to the native check loaded by the static initializer.
     */
    public static boolean checkRoot() {
        return checkRootNative();
    }

    /**
     * Flushes the service's pending messages, then sends. An exception from either call is
     * printed, and a failed send leaves the result false; with no service bound nothing is sent
     * and false is returned.
     */
    public final boolean sendMessage(byte[] message, int[] mLen) {
        boolean ret = false;

        if (pclService != null) {
            try {
                pclService.flushMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ret = pclService.sendMessage(message, mLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Sends the card and company details to the POS when its model and version support them
     *
     * @return int call
     */
    public int sendPaymentDetails(String cardName, String cardVersion, String cardEmail, String cardMsisdn, String cardAge, String cardMaxUsr,
                                  String companyName, String companyUrl, String companyPhone, String companyEmail, String companyText, String companySlogan) {

        // activateTerminal calls this when the activation carries card details. It reads terminal
        // info up to three times, 300 ms apart, until a status arrives, and returns 9 if none
        // does. Only a model containing SMART with version above 11.91, or LINK above 41.91, gets
        // the message; any other terminal returns 0 without sending. Reply byte 3 values 0x31 to
        // 0x34 map to 4 to 7, anything else to 0.
        byte[] bymessageRet = new byte[300];
        byte[] btmp = new byte[26];
        byte[] btmpMid = new byte[5];
        byte[] btmp_small = new byte[2];
        byte[] response = new byte[255];
        int paymentResult = 0;
        int[] mLen = new int[1];

        TerminalInfo ti = readTerminalInfo(false);

        int nTry = 1;
        while (ti.status == null && nTry < 3) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ti = readTerminalInfo(false);
            nTry++;
        }
        if (ti.status == null) {
            return 9;
        }
        boolean versionControl = false;
        String model = ti.model;

        // Model and version come from the POS; a version that does not parse throws
        // NumberFormatException.
        if (model.toUpperCase().contains("SMART") && Double.parseDouble(ti.version) > 11.91) {
            versionControl = true;
        }
        if (model.toUpperCase().contains("LINK") && Double.parseDouble(ti.version) > 41.91) {
            versionControl = true;
        }

        if (versionControl == false) {
            return paymentResult;
        }

        // Reset after the terminal info queries, which leave it true, so the loop below waits for
        // the reply to this message.
        replyReceived = false;

        // Message layout: bytes 0 to 2 fixed, 3 and 4 flags from cardVersion and cardEmail, 5 to
        // 30 the MSISDN padded with spaces, 31 onward cardAge, 36 onward companyText, 38 fixed, 39
        // and 40 flags from companyName and companyUrl, 41 to 66 companyPhone padded, 67 onward
        // companyEmail, 72 onward companySlogan, 74 a space. The rest of the 300-byte buffer stays
        // zero.
        bymessageRet[0] = 0x1a;
        bymessageRet[1] = 0x48;
        bymessageRet[2] = 0x35;

        if (cardVersion.equals("1"))
            bymessageRet[3] = 0x36;
        else
            bymessageRet[3] = 0x35;

        if (cardEmail.equals("1"))
            bymessageRet[4] = 0x31;
        else
            bymessageRet[4] = 0x30;

        // Twenty-six spaces, because %26c pads the single space character to width 26. The value
        // is copied over its start, so a shorter MSISDN stays space padded, while one longer than
        // 26 bytes makes arraycopy throw.
        byte[] brealvalues = String.format("%26c", Integer.valueOf(32)).getBytes();
        try {
            btmp = cardMsisdn.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(btmp, 0, brealvalues, 0, btmp.length);
        System.arraycopy(brealvalues, 0, bymessageRet, 5, brealvalues.length);

        try {
            btmpMid = cardAge.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(btmpMid, 0, bymessageRet, 31, btmpMid.length);

        try {
            btmp_small = companyText.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The fixed byte, the flags and the padded phone written next cover offsets 38 to 66, so a
        // companyText of up to 31 bytes keeps only its first two bytes in the message.
        System.arraycopy(btmp_small, 0, bymessageRet, 36, btmp_small.length);

        bymessageRet[38] = 0x35;
        if (companyName.equals("1"))
            bymessageRet[39] = 0x36;
        else
            bymessageRet[39] = 0x35;

        if (companyUrl.equals("1"))
            bymessageRet[40] = 0x31;
        else
            bymessageRet[40] = 0x30;

        brealvalues = String.format("%26c", Integer.valueOf(32)).getBytes();
        try {
            btmp = companyPhone.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(btmp, 0, brealvalues, 0, btmp.length);
        System.arraycopy(brealvalues, 0, bymessageRet, 41, brealvalues.length);

        try {
            btmpMid = companyEmail.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(btmpMid, 0, bymessageRet, 67, btmpMid.length);

        try {
            btmp_small = companySlogan.getBytes("utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(btmp_small, 0, bymessageRet, 72, btmp_small.length);

        bymessageRet[74] = 32;

        replyReceived = false;

        if (!sendBytes(bymessageRet)) {
            notifyDisconnected();
            return 9;
        }

        // No overall timeout: the wait ends only with a reply, or when isServiceReady turns false,
        // which returns 9.
        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                return 9;
            }

            receiveBytes(response, mLen);
        }

        switch (response[3]) {
            case 0x31:
                return 4;
            case 0x32:
                return 5;
            case 0x33:
                return 6;
            case 0x34:
                return 7;
            default:
                break;
        }
        return paymentResult;
    }

    /**
     * Only the links are used: they are stored through saveSocialLinks and the call always returns
     * 0.
     */
    public int setSocialLinks(String reserved1, String reserved2, SocialLinks links) {
        saveSocialLinks(links.getFacebook(), links.getTwitter(), links.getWeb());
        return 0;
    }

    /**
     * Refuses to run while a first configuration download is pending (95) or a LOGIN value is
     * stored (99), in that order. Otherwise it switches the stored back-office URL to HTTPS with
     * the current host names and asks the API for updates for the stored terminal id. Returns the
     * API code, 2 on any exception, or 0 when the terminal id or URL is null.
     */
    public int checkTmlUpdates() {
        String login = SettingsStore.getInstance(context).getString("LOGIN");
        if (!SettingsStore.getInstance(context).getString("shared_post_first_dll").equals("")) {
            return 95;
        }
        if (!login.equals("")) {
            return 99;
        }
        String termId = SettingsStore.getInstance(context).getString("Termid");
        // The replacements run in order; the last one handles URLs that already used HTTPS with
        // the old host, which the first replacement does not match.
        String url = SettingsStore.getInstance(context).getString("shared_url_bo").replaceAll("http://ims.vendor.example", "https://mpos.vendor.example")
                .replaceAll("mpos.partner.example", "mpostvb.partner.example").replaceAll("http:", "https:")
                .replaceAll("https://ims.vendor.example", "https://mpos.vendor.example");
        SettingsStore.getInstance(context).getPreferences().edit().putString("shared_url_bo", url);
        if (debugLog) {
            String msg = "checkTmlUpdates termid:" + termId;
        }
        if (debugLog) {
            String msg = "checkTmlUpdates url:" + url;
        }
        if (termId != null && url != null) {
            try {
                return ApiFactory.forUrl(url).checkUpdates(context, url, termId);
            } catch (Exception e) {
                if (debugLog) {
                    String msg = "checkUpdate Exception" + e.getMessage();
                }
                return 2;
            }
        }
        return 0;
    }

    /**
     * Used by startStatusServer to replace the status server before starting it.
     */
    public void setStatusServer(StatusServer statusServer) {
        this.statusServer = statusServer;
    }

    /**
     * Gate run before payments, reversals and TMS setup. Checks in order: open session 98, service
     * not ready 9, no status 9, status other than 05 after three reads 96, result 9 with listeners
     * told of the disconnect 9, terminal id differing from the stored Termid 97, pending first
     * download 95, stored LOGIN 99. On success it keeps the terminal version in ecrVersion and
     * returns 0.
     */
    public final int checkReadyForOperation() {

        if (this.sessionOpen)
            return 98;

        if (!isServiceReady()) {
            return 9;
        }

        String mTermId = SettingsStore.getInstance(context).getString("Termid");

        TerminalInfo terminalInfo = readTerminalInfo(false);
        int nTry = 1;
        // Retries while the status is missing or differs from 05: at most three queries and about
        // one second of waiting.
        while ((terminalInfo.status == null || !terminalInfo.status.equals("05")) && nTry < 3) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            terminalInfo = readTerminalInfo(false);
            nTry++;
        }

        if (terminalInfo.status == null)
            return 9;

        if (!"05".equals(terminalInfo.status)) {
            return 96;
        }

        if (terminalInfo.result == 9) {
            notifyDisconnected();
            return 9;
        }

        String posTermId = terminalInfo.terminalId;
        // A POS that reports no terminal id passes this check; only a different id is refused.
        if (posTermId != null && !posTermId.equals(mTermId)) {
            return 97;
        }

        String login = SettingsStore.getInstance(context).getString("LOGIN");
        if (!SettingsStore.getInstance(context).getString("shared_post_first_dll").equals(""))
            return 95;

        if (!login.equals("")) {
            return 99;
        }

        ecrVersion = terminalInfo.version;
        return 0;
    }

    /**
     * This method is used to return the activate terminal operation
     *
     * @return int call
     */
    public int activateTerminal(String slot, String fabCode) {

        // Clears the last operation first, so getLastTransaction returns null afterwards whatever
        // the outcome. Result 0xa0 from the back office leads to sending the terminal id and slot
        // to the POS; 0xa1 returns 2 and any other code 3, both with LOGIN cleared.
        clearOperationPrefs();

        if (!isServiceReady()) {
            return 9;
        }

        // Host names are rewritten and the URL committed before the call, so the activation uses
        // and keeps the current back-office host.
        String url = SettingsStore.getInstance(context).getString("shared_url_bo").replaceAll("ims.vendor.example", "mpos.vendor.example")
                .replaceAll("mpos.partner.example", "mpostvb.partner.example");
        SettingsStore.getInstance(context).getPreferences().edit().putString("shared_url_bo", url).commit();

        ActivationResponse response = ApiFactory.forUrl(url).activate(url, new OperationRequest(slot, fabCode));

        int resultCode = response.resultCode;

        if (resultCode == 0xa0) {
            // Termid, slot, URLs and merchant data are stored before the POS is told, so a POS
            // refusal below still leaves them saved; shared_url_bo is replaced by the server URL
            // from the reply.
            saveTerminalInfo(response);

            byte[] reply = new byte[255];
            int[] mLen = new int[1];

            replyReceived = false;

            byte[] bslotField = String.format("%20c", Integer.valueOf(32)).getBytes();

            // The POS message has exactly eight bytes for the terminal id and twenty for the slot,
            // so other lengths return 2 before anything is sent.
            if (response.termId.length() != 8 || response.slot.length() > 20) {
                return 2;
            }

            byte[] btId = new byte[8];

            try {
                btId = response.termId.getBytes("utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            byte[] bslot = new byte[20];

            try {
                bslot = response.slot.getBytes("utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            System.arraycopy(bslot, 0, bslotField, 0, bslot.length);

            // Layout: two header bytes, the terminal id at 2 to 9, and the slot padded with spaces
            // at 10 to 29.
            byte[] bymessageRet = new byte[30];
            bymessageRet[0] = 0x1a;
            bymessageRet[1] = 7;
            System.arraycopy(btId, 0, bymessageRet, 2, btId.length);
            System.arraycopy(bslotField, 0, bymessageRet, btId.length + 2, 20);

            if (!sendBytes(bymessageRet)) {
                notifyDisconnected();
                return 9;
            }

            while (!replyReceived) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isServiceReady()) {
                    return 9;
                }

                receiveBytes(reply, mLen);
            }

            // Reply byte 3 equal to 0x31 counts as a POS refusal and returns 1.
            if (reply[3] == 0x31) {
                saveLogin("");
                return 1;
            }

            saveLogin("");
            // The multi-terminal entries are keyed by the new terminal id, and slot and fabCode
            // become the PartitaIVA and USER2 values returned by getPartitaIva and getUser2.
            saveMultiGt(slot, fabCode, response.termId);
            saveMerchantIdentity(slot, fabCode);

            String cardName = response.cardName;
            if (cardName != null && cardName.length() > 0) {
                // The activation result then becomes the result of sendPaymentDetails, which is 0
                // when the POS model or version does not take the details.
                return sendPaymentDetails(response.cardName, response.cardVersion, response.cardEmail, response.cardMsisdn,
                        response.cardAge, response.cardMaxUsr, response.companyName, response.companyUrl, response.companyPhone,
                        response.companyEmail, response.companyText, response.companySlogan);
            }
            return 0;
        }

        saveLogin("");
        if (resultCode == 0xa1) {
            return 2;
        }
        return 3;
    }

    /**
     * Blanks every per-operation key read by getLastTransaction and clears shared_status_complete,
     * so getLastTransaction returns null until payAmount or reverseTransaction completes again.
     * commit writes synchronously.
     */
    public final void clearOperationPrefs() {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("Result", "");
        edit.putString("OperationNumber", "");
        edit.putString("Timestamp", "");
        edit.putString("MerchantID", "");
        edit.putString("AcquirerID", "");
        edit.putString("OperationResult", "");
        edit.putString("BIN", "");
        edit.putString("PAN", "");
        edit.putString("STAN", "");
        edit.putString("AuthorizationNumber", "");
        edit.putString("ApplicationType", "");
        edit.putString("transType", "");
        edit.putString("OperationType", "");
        edit.putString("Ticket", "");
        edit.putString("CVM", "");

        SettingsStore.getInstance(context).putBoolean("shared_status_complete", false);
        edit.commit();
    }

    /**
     * Writes the TMS parameters through the service rather than as a POS message; setupTmsParams
     * uses it for terminals older than 13.01. Returns 9 when not ready, 0 on success and 1
     * otherwise; the four-byte result buffer is not inspected.
     */
    public final int writeTmsParam(String baseUrl, String port, String identifier, String sslProfile) {
        byte[] result = new byte[4];
        if (!isServiceReady())
            return 9;

        boolean tmsRc;
        if (pclService != null)
            tmsRc = pclService.tmsWriteParam(baseUrl, port, identifier, sslProfile, result);
        else
            tmsRc = false;

        if (tmsRc) {
            return 0;
        }
        return 1;
    }

    /**
     * This method is used to close all connections with the POS
     */
    public void disconnect() {
        // Delegates to disconnectAndReset, which also clears the static serviceReady flag.
        disconnectAndReset();
    }

    /**
     * Builds the TMS parameter message for terminals of version 13.01 and later. Returns 9 when
     * not ready or the send fails, and 1 when the URL exceeds 27 bytes or the reply is not 0x30
     * 0x30 in bytes 2 and 3; otherwise 0.
     */
    public final int sendTmsParams(String baseUrl, String port, String identifier, String sslProfile, String sslFlag) {
        if (!isServiceReady()) {
            return 9;
        }

        int rc = 0;
        replyReceived = false;
        int[] mLen = new int[1];
        byte[] response = new byte[250];
        byte[] bymessageRet = new byte[220];

        bymessageRet[0] = 0x1a;
        bymessageRet[1] = 0x50;

        // The identifier is sent only when sslFlag is "1"; otherwise its field stays spaces.
        String tId = "";
        if (sslFlag != null) {
            if (sslFlag.equals("1")) {
                bymessageRet[2] = 0x31;
                tId = identifier;
            } else {
                bymessageRet[2] = 0x30;
            }
        } else {
            bymessageRet[2] = 0x30;
        }

        // The base URL field spans bytes 3 to 29, so at most 27 bytes, padded with spaces.
        if (baseUrl.getBytes().length > 27) {
            return 1;
        }
        System.arraycopy(baseUrl.getBytes(), 0, bymessageRet, 3, baseUrl.getBytes().length);
        Arrays.fill(bymessageRet, baseUrl.getBytes().length + 3, 30, (byte) 32);

        // Port as five zero-padded digits at 30 to 34, e.g. 443 becomes 00443; a non-numeric port
        // throws NumberFormatException.
        System.arraycopy(String.format(Locale.getDefault(), "%05d", Integer.valueOf(Integer.parseInt(port))).getBytes(), 0,
                bymessageRet, 30, 5);

        bymessageRet[35] = 0x33;

        // The SSL profile starts at 36 and is padded with spaces up to 45, which leaves ten bytes
        // before the identifier field at 46 to 54.
        System.arraycopy(sslProfile.getBytes(), 0, bymessageRet, 36, sslProfile.getBytes().length);
        int profileEnd = sslProfile.getBytes().length + 36;
        int identifierEnd = 46;
        Arrays.fill(bymessageRet, profileEnd, 46, (byte) 32);

        if (tId != null) {
            System.arraycopy(tId.getBytes(), 0, bymessageRet, 46, tId.getBytes().length);
            identifierEnd = 46 + tId.getBytes().length;
        }

        Arrays.fill(bymessageRet, identifierEnd, 55, (byte) 32);

        bymessageRet[55] = 0x31;
        bymessageRet[56] = 0x30;
        bymessageRet[57] = 0x31;

        if (!sendBytes(bymessageRet)) {
            notifyDisconnected();
            return 9;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                return 9;
            }
            receiveBytes(response, mLen);
        }

        return response[2] != 0x30 || response[3] != 0x30 ? 1 : rc;
    }

    /**
     * This method is used to return the payment parameters
     *
     * @return
     */
    public ReadResponse readData() {
        // Makes two POS exchanges in sequence: loadTransactionState first, for the transaction id
        // that ReadResponse.parse combines with the reply, then command 0x0b, which sendBytes
        // labels Close Session. Result 9 is returned when the service is not ready or a send
        // fails.
        ReadResponse readResponse = new ReadResponse();

        if (!isServiceReady()) {
            readResponse.result = 9;
            return readResponse;
        }

        TransactionReturn transactionReturn = loadTransactionState();

        byte[] response = new byte[255];
        int[] mLen = new int[1];
        replyReceived = false;

        if (!sendBytes(new byte[] { 0x1a, 0x0b })) {
            notifyDisconnected();
            readResponse.result = 9;
            return readResponse;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                readResponse.result = 9;
                return readResponse;
            }
            receiveBytes(response, mLen);
        }

        readResponse.parse(response, transactionReturn.transactionId);

        // Sixteen-character ids keep their last twelve characters, e.g. 0000123456789012 becomes
        // 123456789012; other lengths are left as they are.
        if (readResponse.referenceId != null && readResponse.referenceId.length() == 16) {
            readResponse.referenceId = readResponse.referenceId.substring(4, 16);
        }

        if (readResponse.transactionId != null && readResponse.transactionId.length() == 16) {
            readResponse.transactionId = readResponse.transactionId.substring(4, 16);
        }

        return readResponse;
    }

    /**
     * This method is used to return a start terminal operation
     *
     * @return int call
     */
    public int startTerminal(int keypad) {

        // Sends the start command with the keypad value, then reads the terminal info and posts it
        // to the back office as the configuration. On success it stores the transaction id ranges,
        // fetches the merchant configuration, clears shared_post_first_dll so later checks stop
        // returning 95, and records today's date. Returns 9 when not ready, 99 with a stored
        // LOGIN, 1 when the POS refuses or its status is not 05, and 3 on any other failure.
        clearOperationPrefs();

        String login = SettingsStore.getInstance(context).getString("LOGIN");

        if (!isServiceReady()) {
            return 9;
        }

        if (!login.equals("")) {
            return 99;
        }

        byte[] response = new byte[255];
        int[] mLen = new int[1];
        replyReceived = false;

        byte[] terminalTxMessage = new byte[3];
        terminalTxMessage[0] = 0x1a;
        terminalTxMessage[1] = 0x01;
        // keypad is narrowed to one byte, so only its low eight bits are sent.
        terminalTxMessage[2] = (byte) keypad;

        if (!sendBytes(terminalTxMessage)) {
            notifyDisconnected();
            return 9;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                return 9;
            }

            receiveBytes(response, mLen);
        }

        if (response[3] == 0x31) {
            return 1;
        }

        // Any exception in this block, including a null status from a failed read, reaches the
        // catch below and returns 3.
        try {
            TerminalInfo terminalInfo = readTerminalInfo(true);
            // read the terminal status up to three times
            int retry = 1;
            while (!terminalInfo.status.equals("05") && retry < 3) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                terminalInfo = readTerminalInfo(true);
                retry++;
            }

            if (!"05".equals(terminalInfo.status)) {
                Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartTerminal KO !05");
                return 1;
            }

            if (terminalInfo.status.trim() == null || !"05".equals(terminalInfo.status.trim())) {
                Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartConfig KO SEND DLL");
                return 1;
            }

            SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();
            // The back-office URL and the merchant configuration URL are both rewritten to the
            // current host names and committed together before they are used.
            String url = SettingsStore.getInstance(context).getString("shared_url_bo").replaceAll("ims.vendor.example", "mpos.vendor.example")
                    .replaceAll("mpos.partner.example", "mpostvb.partner.example");
            edit.putString("shared_url_bo", url);

            String merconf = SettingsStore.getInstance(context).getString("MERCHANT_CONF").replaceAll("ims.vendor.example", "mpos.vendor.example");
            url = url.replaceAll("mpos.partner.example", "mpostvb.partner.example");
            SettingsStore.getInstance(context).getPreferences();
            edit.putString("MERCHANT_CONF", merconf);
            edit.commit();

            String appVersion = "" + context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;

            ConfigRequest configRequest = new ConfigRequest(terminalInfo, appVersion, "");
            ConfigResponse configResponse = ApiFactory.forUrl(url).sendConfiguration(url, configRequest);

            if (configResponse.success) {
                if (configResponse.transactionIds != null) {
                    // transactionIds holds three 8-byte ranges, each stored as a string;
                    // ISO-8859-1 maps every byte to one character, so the bytes come back
                    // unchanged. copyOfRange pads with zeros when the array ends inside a range
                    // and throws when a range starts past its end.
                    SettingsStore.getInstance(context).putString("shared_post_transaction_id_1",
                            new String(Arrays.copyOfRange(configResponse.transactionIds, 0, 8), "ISO-8859-1"));
                    SettingsStore.getInstance(context).putString("shared_post_transaction_id_2",
                            new String(Arrays.copyOfRange(configResponse.transactionIds, 8, 16), "ISO-8859-1"));
                    SettingsStore.getInstance(context).putString("shared_post_transaction_id_3",
                            new String(Arrays.copyOfRange(configResponse.transactionIds, 16, 24), "ISO-8859-1"));
                }

                // The merchant configuration is fetched from the MERCHANT_CONF URL for the stored
                // terminal id and handed to ServiceResponseHandler.
                ServiceResponseHandler.handle(ApiFactory.forUrl(merconf).getMerchantConfiguration(context, merconf, new ServiceRequest(getTermId())));
                SettingsStore.getInstance(context).putString("shared_post_first_dll", "");

                Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartConfig OK SEND DLL");
                // store today's date at midnight
                Date now = new Date();
                // Midnight of the current day in the default time zone, built from the deprecated
                // Date fields and stored in milliseconds.
                long ldate = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
                SettingsStore.getInstance(context).putLong("prefs_key_dll_date_last_started", ldate);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("MPOS_LITE_SDK", "ESITO OPERAZIONE: StartConfig KO 3");
        return 3;
    }

    /**
     * Closes only the servers that startServers opened and clears their flags, so a second call
     * does nothing. A close error is printed and does not keep the other server open.
     */
    public void stopServers() {
        if (mainServerRequested) {
            try {
                closeServerConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }

            mainServerRequested = false;
        }
        if (statusServerRequested) {
            try {
                closeStatusServer();
            } catch (Exception e) {
                e.printStackTrace();
            }

            statusServerRequested = false;
        }
    }

    /**
     * Writes the stored TMS parameters to the POS and starts the update
     *
     * @return int call
     */
    public int setupTmsParams() {
        // Returns 9 when not ready, 99 with a stored LOGIN and 95 with a pending first download.
        // Otherwise it pushes the stored TMS parameters, when URL and port are both present, by
        // the route the terminal version allows, clears them once written, and then asks the
        // service for an update. The result is 0 only when the first byte of the update result is
        // 0.
        if (!isServiceReady()) {
            return 9;
        }

        String login = SettingsStore.getInstance(context).getString("LOGIN");
        String firstDll = SettingsStore.getInstance(context).getString("shared_post_first_dll");
        if (!login.equals("")) {
            return 99;
        }

        if (!firstDll.equals("")) {
            return 95;
        }

        String sslFlag = SettingsStore.getInstance(context).getString("SSLFLAG");
        String baseUrl = SettingsStore.getInstance(context).getString("IPURL");
        String port = SettingsStore.getInstance(context).getString("Porta");
        String identifier = SettingsStore.getInstance(context).getString("Identifier");
        String sslProfile = SettingsStore.getInstance(context).getString("SSLProfile");
        SettingsStore.getInstance(context).getString("Messaggio");

        // Refreshes ecrVersion, which picks the route below; the returned code is kept in
        // lastStatusCode.
        lastStatusCode = checkReadyForOperation();

        int rc;
        if (isEcrVersionSupported(ecrVersion)) {
            if (baseUrl != null && baseUrl.length() > 0 && port != null && port.length() > 0) {
                rc = sendTmsParams(baseUrl, port, identifier, sslProfile, sslFlag);
            } else {
                rc = 0;
            }
        } else if (baseUrl != null && baseUrl.length() > 0 && port != null && port.length() > 0) {
            // On the service route the identifier is null when SSL is on but none is stored, and
            // empty when SSL is off.
            if (sslFlag != null && sslFlag.equals("1")) {
                if (identifier != null && identifier.length() > 0)
                    rc = writeTmsParam(baseUrl, port, identifier, sslProfile);
                else
                    rc = writeTmsParam(baseUrl, port, null, sslProfile);
            } else
                rc = writeTmsParam(baseUrl, port, "", sslProfile);
        } else {
            rc = 0;
        }

        if (debugLog) {
            String msg = "Call setTmsParameters result " + rc;
        }

        // Stored parameters are cleared only after a successful write, so a failure leaves them
        // for the next call; a missing URL or port also counts as success and clears them.
        if (rc == 0) {
            SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();
            edit.putString("SSLFLAG", "");
            edit.putString("IPURL", "");
            edit.putString("Porta", "");
            edit.putString("Identifier", "");
            edit.putString("SSLProfile", "");
            edit.putString("Messaggio", "");
            edit.commit();
        }

        // The update runs whether or not the parameters were written.
        byte[] ret = new byte[4];
        doUpdate(ret);
        if (ret[0] == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * This method is used to close the connection with the POS
     */
    public void closeServerConnection() {
        // Closes the port 6000 server task if one exists; errors are printed and swallowed.
        if (primaryServer != null) {
            Logger.log("MPOS_LITE_SDK", "Chiudo connessione Server");
            try {
                primaryServer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the data of the last completed transaction, or null when none is complete
     */
    public ReceiptData getLastTransaction() {
        // Builds the receipt from the keys written by saveAmount, saveOperationPrefs,
        // saveOperationType, saveTicket and payAmount or reverseTransaction. result is 20 for any
        // non-empty stored Result, which saveOperationPrefs sets to KO for return code 20, and 0
        // when it is empty.
        ReceiptData receiptData = new ReceiptData();
        if (SettingsStore.getInstance(context).getBoolean("shared_status_complete")) {
            receiptData.timestamp = SettingsStore.getInstance(context).getString("Timestamp");
            receiptData.merchantId = SettingsStore.getInstance(context).getString("MerchantID");
            receiptData.transactionType = SettingsStore.getInstance(context).getString("transType");
            receiptData.acquirerId = SettingsStore.getInstance(context).getString("AcquirerID");
            receiptData.operationNumber = SettingsStore.getInstance(context).getString("OperationNumber");
            receiptData.terminalId = SettingsStore.getInstance(context).getString("Termid");
            receiptData.maskedPan = SettingsStore.getInstance(context).getString("PAN");
            receiptData.stan = SettingsStore.getInstance(context).getString("STAN");
            receiptData.authorizationNumber = SettingsStore.getInstance(context).getString("AuthorizationNumber");
            receiptData.printOption = SettingsStore.getInstance(context).getString("CVM");
            receiptData.amount = SettingsStore.getInstance(context).getString("Amount");
            receiptData.operationType = SettingsStore.getInstance(context).getString("OperationType");
            receiptData.firstLine = SettingsStore.getInstance(context).getString("PREFS_KEY_FIRST_LINE");
            receiptData.secondLine = SettingsStore.getInstance(context).getString("PREFS_KEY_SECOND_LINE");
            receiptData.result = SettingsStore.getInstance(context).getString("Result").equals("") ? 0 : 20;
        } else {
            receiptData = null;
        }
        return receiptData;
    }

    /**
     * This method is used to process payment
     *
     * @param oMailCardholderRequest
     * @param authCredentials
     * @param transactionParams
     * @return
     */
    public int processPayment(MailRequest oMailCardholderRequest, AuthCredentials authCredentials, TransactionParams transactionParams) {
        // Needs a completed operation or an open session, else returns 3. It stores the cardholder
        // and extra data, closes the session, then builds a back-office transaction from the
        // stored timestamp, terminal id, signature and ticket XML and sends it. A result of 0
        // clears the sent transactions; the operation preferences are cleared whatever the result,
        // so a second call finds no last transaction.
        if (getLastTransaction() == null && !this.sessionOpen)
            return 3;

        SharedPreferences prefs = SettingsStore.getInstance(context).getPreferences();

        String email = oMailCardholderRequest.getEmail();
        String phone = oMailCardholderRequest.getMobile();
        byte[] sign = oMailCardholderRequest.signature;
        String latitude = authCredentials.getLatitude();
        String longitude = authCredentials.getLongitude();
        String bacode = authCredentials.getBarcode();
        String memo = authCredentials.getMemo();

        String PartitaIVA = transactionParams.getField1();
        String USER2Esercente = transactionParams.getField2();
        String FieldExtDataTransaction_3 = transactionParams.getField3();
        String FieldExtDataTransaction_4 = transactionParams.getField4();
        String FieldExtDataTransaction_5 = transactionParams.getField5();
        String FieldExtDataTransaction_6 = transactionParams.getField6();
        String FieldExtDataTransaction_7 = transactionParams.getField7();
        String FieldExtDataTransaction_8 = transactionParams.getField8();
        String FieldExtDataTransaction_9 = transactionParams.getField9();
        String FieldExtDataTransaction_Mail = transactionParams.getMailField();

        String myMark;
        try {
            // The device mark has the form @Android@release@manufacturer@model@ and is stored as
            // SmartModel.
            String MANUFACTURER = android.os.Build.MANUFACTURER;
            String MODEL = android.os.Build.MODEL;
            String VERSION_RELEASE = android.os.Build.VERSION.RELEASE;
            myMark = "@Android@" + VERSION_RELEASE + "@" + MANUFACTURER + "@" + MODEL + "@";

        } catch (Exception ex) {
            ex.printStackTrace();
            myMark = "@Android@@@@";
        }

        if (debugLog) {
            String msg = " CHEmail:" + email + "\n" + "CHMobile:" + phone + "\n CHSignature:" + sign + "\n Latitudine:" + latitude + "\n Longitudine:"
                    + longitude + "\n Barcode:" + bacode + "\n MemoMail:" + memo + " Filed1:" + PartitaIVA + " Filed2:" + USER2Esercente + " Filed3:"
                    + FieldExtDataTransaction_3 + " Filed4:" + FieldExtDataTransaction_4 + " Filed5:" + FieldExtDataTransaction_5 + " Filed6:"
                    + FieldExtDataTransaction_6 + "Model:" + myMark;
        }

        saveTransactionPrefs(email, phone, latitude, longitude, bacode, memo, PartitaIVA, USER2Esercente, FieldExtDataTransaction_3,
                FieldExtDataTransaction_4, FieldExtDataTransaction_5, FieldExtDataTransaction_6, FieldExtDataTransaction_7,
                FieldExtDataTransaction_8, FieldExtDataTransaction_9, FieldExtDataTransaction_Mail, "", "", "", "", myMark);

        // Clearing the session here lets checkReadyForOperation accept the next payment or
        // reversal.
        this.sessionOpen = false;

        String signature = "";
        String transDate = prefs.getString("Timestamp", "");
        String tId = prefs.getString("Termid", "");
        // Name and content are both the stored Timestamp and Termid joined by a dot.
        String name = transDate + "." + tId + "";
        String content = transDate + "." + tId + "";

        try {
            // Signature bytes become characters one to one through ISO-8859-1; a null signature
            // throws here and leaves the empty string.
            signature = new String(sign, "ISO-8859-1");
        } catch (Exception e) {
        }

        TransactionManager.Transaction transaction = TransactionManager.getInstance(context).createTransaction(name, signature, content,
                TicketXmlBuilder.getInstance(context).build());
        String baseUrl = SettingsStore.getInstance(context).getString("shared_url_bo").replaceAll("ims.vendor.example", "mpos.vendor.example")
                .replaceAll("mpos.partner.example", "mpostvb.partner.example");
        SettingsStore.getInstance(context).getPreferences().edit().putString("shared_url_bo", baseUrl).commit();

        // The rewritten URL is committed before sending, so later calls read the same host.
        int resultCode = transaction.send(context, baseUrl);

        if (resultCode == 0) {
            TransactionManager.getInstance(context).clearSent();
        }

        clearOperationPrefs();

        return resultCode;
    }

    /**
     * Unbinds, drops the service reference and clears the static serviceReady flag, so
     * isServiceReady reports false until connect sets the flag again.
     */
    public final void disconnectAndReset() {
        unbindService();
        this.pclService = null;
        serviceReady = false;
    }

    /**
     * Queries terminal info with command 0x0e, which sendBytes labels Terminal Information.
     * errorFlag only decides whether a failed send also notifies listeners; result 9 is returned
     * either way, and also when the service stops being ready during the wait. A parsed result of
     * 0 also stores the POS serial number and the software releases.
     */
    public TerminalInfo readTerminalInfo(boolean errorFlag) {
        TerminalInfo terminalInfo = new TerminalInfo();
        if (!isServiceReady()) {
            terminalInfo.result = 9;
            return terminalInfo;
        }

        byte[] response = new byte[255];
        int[] mLen = new int[1];
        replyReceived = false;

        if (!sendBytes(new byte[] { 0x1a, 0x0e })) {
            if (errorFlag) {
                notifyDisconnected();
            }
            terminalInfo.result = 9;
            return terminalInfo;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                terminalInfo.result = 9;
                return terminalInfo;
            }

            receiveBytes(response, mLen);
        }

        terminalInfo.parse(response);

        if (terminalInfo.result == 0)
            savePosInfo(terminalInfo);

        return terminalInfo;
    }

    /**
     * Returns the service's answer, or false when no service is bound; setupTmsParams reads the
     * outcome from the first byte of result.
     */
    public boolean doUpdate(byte[] result) {
        boolean bret = false;

        if (pclService != null) {
            bret = pclService.doUpdate(result);
        }

        return bret;
    }

    /**
     * This method is used to close the status connection with the POS
     */
    public void closeStatusServer() {
        // Closes the port 6002 server; when none was created, the null access throws inside the
        // try and is only printed.
        Logger.log("MPOS_LITE_SDK", "Closing DynamicBridge STATUS_MSG");
        try {
            getStatusServer().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to return the check status bytes
     *
     * @return int call
     */
    public int checkStatusBytes() {
        // Sends command 0x24, which sendBytes labels Select GT. Returns 0 only when reply bytes 2
        // and 3 are both 0x30, 1 for any other reply, and 9 when not ready or the send fails.
        if (!isServiceReady()) {
            return 9;
        }
        int ret = 0;
        replyReceived = false;
        int[] mLen = new int[1];
        byte[] response = new byte[255];

        if (!sendBytes(new byte[] { 0x1a, 0x24 })) {
            notifyDisconnected();
            return 9;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                return 9;
            }

            receiveBytes(response, mLen);
        }

        return response[2] != 0x30 || response[3] != 0x30 ? 1 : ret;
    }

    /**
     * Rebuilds the ticket lines, replacing the escape bytes of each line with the prefixes of its style
     */
    public final byte[] formatTicket(byte[] request) {
        // Converts the raw ticket from readTicketResponse into <Line .../> elements in a new
        // 5000-byte buffer and sets formattedLength to the number of bytes written. The five
        // header bytes are copied unchanged. Scanning starts at index 5 and stops at the first
        // byte 27 or five bytes before the end; byte 125 closes a line, while 123, 124, 126, 127
        // and 94 set the style of the current line and are left out of its text.
        byte[] linePrefix = new byte[25];
        byte[] quote = new byte[] { 0x22 };
        // Each prefix is exactly 25 bytes, which the fixed-length copies below rely on; Sign 1 is
        // used for a line of 24 dots, and Fr carries the line style.
        byte[] plainPrefix = " Sign=\"0\" Fr=\"n1\" value=\"".getBytes();
        byte[] signPrefix = " Sign=\"1\" Fr=\"n1\" value=\"".getBytes();
        byte[] bracePrefix = " Sign=\"0\" Fr=\"b1\" value=\"".getBytes();
        byte[] pipePrefix = " Sign=\"0\" Fr=\"n2\" value=\"".getBytes();
        byte[] caretPrefix = " Sign=\"0\" Fr=\"b2\" value=\"".getBytes();
        byte[] carInit = "<Line".getBytes();
        byte[] carEnd = "/>\n".getBytes();

        byte[] ticket = new byte[5000];

        System.arraycopy(request, 0, ticket, 0, 5);
        int escapeField = 0;
        int ticketPos = 5;
        int k = 0;
        int lineStart = 5;

        // Worked example: header at 0 to 4, 24 text bytes at 5 to 28, and 125 at 29. At y = 29 the
        // 24 preceding bytes are not all dots, so the plain prefix is used; 5 + 25 + 24 + 1 + 3
        // bytes are written, ticketPos moves from 5 to 63 and lineStart to 30.
        for (int y = 5; y < request.length - 5; y++) {

            boolean escape = (request[y] == 125) || (request[y] == 126) || (request[y] == 127) || (request[y] == 123) || (request[y] == 124) || (
                    request[y] == 94) || (request[y] == 27);

            if (escape) {
                byte current = request[y];
                if (current == 27)
                    break;

                switch (current) {
                    case 125:
                        // The dot test reads the 24 bytes just before y, so unstyled lines are
                        // taken as fixed 24-byte lines; a line of exactly 24 dots gets the Sign 1
                        // prefix.
                        if (escapeField == 0) {
                            String lineText = null;
                            try {
                                lineText = new String(request, y - 24, 24, "UTF8");
                                k++;
                                Logger.log("TICKET", "Numero" + String.valueOf(k));
                                Logger.log("TICKET", lineText);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (lineText.equals("........................")) {
                                System.arraycopy(signPrefix, 0, linePrefix, 0, 25);
                            } else {
                                System.arraycopy(plainPrefix, 0, linePrefix, 0, 25);
                            }
                        } else if (escapeField == 1 || escapeField == 3) {
                            System.arraycopy(bracePrefix, 0, linePrefix, 0, 25);
                            lineStart++;
                        } else if (escapeField == 2 || escapeField == 4) {
                            System.arraycopy(pipePrefix, 0, linePrefix, 0, 25);
                            lineStart++;
                        } else if (escapeField == 5) {
                            System.arraycopy(caretPrefix, 0, linePrefix, 0, 25);
                            lineStart++;
                        }

                        // A 125 right after the previous line end gives y == lineStart, and
                        // nothing is written for that empty line.
                        if (y > lineStart) {
                            System.arraycopy(carInit, 0, ticket, ticketPos, 5);
                            ticketPos += 5;
                            System.arraycopy(linePrefix, 0, ticket, ticketPos, 25);
                            ticketPos += 25;

                            // no text to copy when the line starts with a closing brace
                            if (request[lineStart] != 125) {
                                int size = y - lineStart;
                                System.arraycopy(request, lineStart, ticket, ticketPos, size);
                                ticketPos += size;
                            }

                            lineStart = y + 1;
                            System.arraycopy(quote, 0, ticket, ticketPos, 1);
                            ticketPos += 1;
                            System.arraycopy(carEnd, 0, ticket, ticketPos, 3);
                            ticketPos += 3;
                        }
                        // A style applies to one line only and resets at each line end.
                        escapeField = 0;
                        break;
                    case 126:
                        escapeField = 3;
                        break;
                    case 127:
                        escapeField = 4;
                        break;
                    case 123:
                        escapeField = 1;
                        break;
                    case 124:
                        escapeField = 2;
                        break;
                    case 94:
                        escapeField = 5;
                        break;
                    default:
                        break;
                }
            }
        }

        // readTicketResponse parses only this many bytes of the 5000-byte buffer.
        formattedLength = ticketPos;
        return ticket;
    }

    /**
     * Two decimals without a separator, e.g. 12.5 gives 1250; the regex removes a point or a
     * comma, so the default locale does not change the result.
     */
    public final String formatAmountDigits(Double amount) {
        return String.format("%.2f", amount).replaceAll("[.,]", "");
    }

    /**
     * Two decimals with the default locale's separator, e.g. 12.50 or 12,50; stored as Amount and
     * returned by getLastTransaction.
     */
    public final String formatAmountText(Double amount) {
        return String.format("%.2f", amount);
    }

    /**
     * This method is used to return the brand on response
     *
     * @return
     */
    public String getBrand() {
        return SettingsStore.getInstance(context).getString("PREFS_KEY_BRAND");
    }

    /**
     * This method is used to return the number of stored transactions
     *
     * @return
     */
    public int getTransactionCount() {
        return TransactionManager.getInstance(context).getCount();
    }

    /**
     * Requires an eight-character termId equal to the stored Termid (else 2 or 97) and a report
     * type from 1 to 8 (else 4). Result code 26 returns 26 with empty output; 11 returns 0 with
     * the text before the first <SQL>, closed by </document_class>,END; any other code returns 1
     * with empty output. An exception returns 1 and leaves output as it was.
     */
    public int getReport(int reportType, String termId, StringBuilder output) {
        if (termId != null && termId.length() == 8) {
            if (!SettingsStore.getInstance(context).getString("Termid").equals(termId)) {
                return 97;
            }
            String type = String.valueOf(reportType);
            boolean equals = type.equals("1");
            int rc = 1;
            // Comparing the decimal text of reportType accepts exactly the values 1 to 8.
            if (!equals && !type.equals("2") && !type.equals("3") && !type.equals("4") && !type.equals("5") && !type.equals("6")
                    && !type.equals("7") && !type.equals("8")) {
                rc = 4;
            } else {
                try {
                    ReportService reportService = ReportService.getInstance(context);
                    String result = reportService.query(type, termId);
                    if ("26".equals(reportService.getResultCode())) {
                        output.delete(0, output.length());
                        output.append("");
                        rc = 26;
                    } else if ("11".equals(reportService.getResultCode())) {
                        String document = result.split("<SQL>")[0] + "</document_class>,END";
                        output.delete(0, output.length());
                        output.append(document);
                        rc = 0;
                    } else {
                        output.delete(0, output.length());
                        output.append("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return rc;
        }
        return 2;
    }

    public StatusServer getStatusServer() {
        return statusServer;
    }

    public boolean hasPendingTransaction() {
        return TransactionManager.getInstance(context).hasPendingTransaction();
    }

    /**
     * This method is used to return the tid on response
     *
     * @return
     */
    public String getTermId() {
        return SettingsStore.getInstance(context).getString("Termid");
    }

    /**
     * This method is used to return a receipt
     *
     * @return result
     */
    public TicketResponse readTicketResponse() {
        // Sends command 0x53, which sendBytes labels Get Ticket, and collects the ticket in
        // fragments, polling every 300 ms. Before the first fragment, up to 301 empty reads are
        // tolerated, about 90 seconds. The first fragment is copied whole and later ones without
        // their five header bytes, into a 4096-byte buffer that drops any overflow. A fragment
        // ending in byte 27 completes the ticket, which formatTicket converts before
        // TicketResponse parses it.
        TicketResponse ticketResponse = new TicketResponse();
        if (!isServiceReady()) {
            ticketResponse.result = 9;
            return ticketResponse;
        }

        byte[] ticket = new byte[4096];
        byte[] fragment = new byte[2048];
        int[] mLen = new int[1];

        replyReceived = false;
        formattedLength = 0;
        pclService.flushMessages();

        if (!sendBytes(new byte[] { 0x1a, 0x53 })) {
            notifyDisconnected();
            ticketResponse.result = 9;
            return ticketResponse;
        }

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (isServiceReady()) {
            boolean first = true;
            int moreFragments = 0;
            int i = 0;
            // The outer loop only restarts the inner one, with count back at 0, after a fragment
            // that does not end in 27; every exit is a return from the inner loop.
            while (true) {
                int count = 0;
                while (true) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    receiveBytes(fragment, mLen);

                    if (mLen[0] == 0) {
                        // An empty read keeps waiting only while no fragment has set moreFragments
                        // and at most 300 earlier empty reads have happened; otherwise it falls
                        // through and returns whatever was assembled, possibly nothing.
                        if (moreFragments == 0 && count <= 300) {
                            System.out.println(count);
                            count++;
                            continue;
                        }
                    } else {
                        if (first) {
                            String msg = new String(fragment, 0, mLen[0]);
                            Logger.log("MPOS_LITE_SDK", String.format("FIRST MSG_TICKET=%s ,len=%d", msg, mLen[0]));
                            int copyLen = Math.min(mLen[0], ticket.length - i);
                            System.arraycopy(fragment, 0, ticket, i, copyLen);
                            // Byte 3 of the first fragment equal to 51 sets moreFragments, after
                            // which a single empty read ends the wait.
                            moreFragments = ticket[3] == 51 ? 1 : 0;
                            i += copyLen;
                            first = false;
                        } else {
                            String msg = new String(fragment, 0, mLen[0]);
                            Logger.log("MPOS_LITE_SDK", String.format("FOLLOW MSG_TICKET=%s ,len=%d", msg, mLen[0] - 5));
                            // Later fragments drop their five header bytes; Math.max keeps the
                            // copy length from going negative when the buffer is full or a
                            // fragment is shorter than its header.
                            int copyLen = Math.max(0, Math.min(mLen[0] - 5, ticket.length - i));
                            System.arraycopy(fragment, 5, ticket, i, copyLen);
                            i += copyLen;
                        }

                        // a fragment not ending with ESC is followed by others
                        if (fragment[mLen[0] - 1] != 27) {
                            break;
                        }
                    }

                    byte[] formattedTicketResponse = new byte[5000];
                    Logger.log("MPOS_LITE_SDK", String.format("COMPLETE TICKET=%s ,len=%d", new String(ticket, 0, i), Integer.valueOf(i)));
                    // With nothing received, formattedLength stays at the 0 set above, so the
                    // unformatted buffer is parsed with length 0.
                    if (i != 0) {
                        formattedTicketResponse = formatTicket(ticket);
                        Logger.log("MPOS_LITE_SDK", String.format("FORMAT TICKET=%s ,len=%d",
                                new String(formattedTicketResponse, 0, formattedLength), Integer.valueOf(formattedLength)));
                    }

                    ticketResponse.parse(formattedTicketResponse, formattedLength);
                    return ticketResponse;
                }
            }
        }
        // Reached only when the service stops being ready during the 300 ms pause after sending.
        ticketResponse.result = 9;
        return ticketResponse;
    }

    /**
     * This method is used to extract the lines of the receipt
     *
     * @return
     */
    public String getTicketLines() {
        // Returns the text of each stored ticket line, one per newline, only while no client key
        // is active and the dynamic bridge is enabled; otherwise an empty string. saveTicket
        // stored the lines escaped by formatLines, so characters such as < come back as &#60;.
        if (activeClientKey.equals("") && dynamicBridgeEnabled) {
            return extractLines(SettingsStore.getInstance(context).getString("Ticket"));
        }
        return "";
    }

    /**
     * This method is used to return the partita iva on response
     *
     * @return
     */
    public String getPartitaIva() {
        return SettingsStore.getInstance(context).getString("PartitaIVA");
    }

    /**
     * EURO holds the amount without a separator and Amount the text form, both from the same
     * double in payAmount.
     */
    public final void saveAmount(String amountDigits, String amountText) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("EURO", amountDigits);
        edit.putString("Amount", amountText);
        edit.commit();
    }

    /**
     * This method is used to return the user2 on response
     *
     * @return
     */
    public String getUser2() {
        return SettingsStore.getInstance(context).getString("USER2");
    }

    /**
     * Stores cardholder contacts, location, barcode, memo, the first ten extra-data fields and the
     * device mark in one commit; processPayment calls it before building the back-office
     * transaction.
     */
    public final void saveTransactionPrefs(String mailCardholder, String msisdnCardholder, String gpsLatitude, String gpsLongitude, String barcode,
                                           String memo, String field1, String field2, String field3, String field4, String field5, String field6, String field7,
                                           String field8, String field9, String field10, String field11, String field12, String field13, String field14,
                                           String smartModel) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();
        edit.putString("MailCardholder", mailCardholder);
        edit.putString("Mobile", msisdnCardholder);
        edit.putString("GpsLatitude", gpsLatitude);
        edit.putString("GpsLongitudine", gpsLongitude);
        edit.putString("Barcode", barcode);
        edit.putString("MemoMail", memo);

        edit.putString("InfoAgg1", field1);
        edit.putString("InfoAgg2", field2);
        edit.putString("InfoAgg3", field3);
        edit.putString("InfoAgg4", field4);
        edit.putString("InfoAgg5", field5);
        edit.putString("InfoAgg6", field6);
        edit.putString("InfoAgg7", field7);
        edit.putString("InfoAgg8", field8);
        edit.putString("InfoAgg9", field9);
        edit.putString("InfoAgg10", field10);

        edit.putString("SmartModel", smartModel);

        edit.commit();
    }

    /**
     * Same exchange as loadTransactionState, command 0x0c, but with the status server on port 6002
     * open during the wait and closed on every exit after sending. Sixteen-character transaction
     * ids are cut to their last twelve characters.
     */
    public TransactionReturn readTransactionStatus() {
        int[] mLen = new int[1];
        byte[] response = new byte[255];
        TransactionReturn transactionReturn = new TransactionReturn();
        if (!isServiceReady()) {
            transactionReturn.result = 9;
            return transactionReturn;
        }

        replyReceived = false;
        // Starts only the status server; startServers also pauses 200 ms after starting it, before
        // the command goes out.
        startServers(false, true);

        if (!sendBytes(new byte[] { 0x1a, 0x0c })) {
            notifyDisconnected();
            transactionReturn.result = 9;
            return transactionReturn;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                transactionReturn.result = 9;
                stopServers();
                return transactionReturn;
            }
            receiveBytes(response, mLen);
        }

        stopServers();
        transactionReturn.parse(response);

        if (transactionReturn.transactionId != null && transactionReturn.transactionId.length() == 16) {
            transactionReturn.transactionId = transactionReturn.transactionId.substring(4, 16);
        }

        return transactionReturn;
    }

    /**
     * piva and cf become PartitaIVA and USER2, returned by getPartitaIva and getUser2;
     * activateTerminal passes the slot and fabCode here.
     */
    public final void saveMerchantIdentity(String piva, String cf) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("PartitaIVA", piva);
        edit.putString("USER2", cf);
        edit.commit();
    }

    /**
     * Accepts only a clientKey equal to activeClientKey and then returns 0 at once, before the
     * work on the new thread finishes; any other key returns 2. The thread either reports the
     * current state to listeners when already bound or starts binding, then sets serviceReady and
     * stores the URL and client key that reconnect reuses.
     */
    public int connect(final String url, final String clientKey) {
        if (activeClientKey.equals(clientKey)) {
            new Thread() {
                @Override
                public void run() {
                    SettingsStore.getInstance(context).putString("shared_url_bo", url);
                    Core core = Core.this;
                    if (core.bound) {
                        if (core.isServiceReady()) {
                            core.notifyConnected();
                        } else {
                            core.notifyDisconnected();
                        }
                    } else {
                        core.startBinding(core.packageName, core.fileName);
                    }
                    // serviceReady is set even when binding has only just started; isServiceReady
                    // still needs the bound service to report its status.
                    serviceReady = true;
                    SettingsStore.getInstance(context).putString("shared_url_bo", url);
                    SettingsStore.getInstance(context).putString("shared_client_key", clientKey);
                }
            }.start();
            return 0;
        }
        return 2;
    }

    /**
     * Every call in this class stores an empty string; a non-empty LOGIN makes
     * checkReadyForOperation, startTerminal, setupTmsParams and checkTmlUpdates return 99.
     */
    public final void saveLogin(String login) {
        SettingsStore.getInstance(context).putString("LOGIN", login);
    }

    /**
     * Synchronized, with the null check, so concurrent callers bind at most once; the service gets
     * packageName, fileName and FOREGROUND false as extras. serviceBinding is set before
     * bindService so the delayed check in PclConnection can notify listeners, and the state
     * receiver is registered right after.
     */
    public final synchronized void startBinding(String packageName, String fileName) {
        if (serviceConnection != null) {
            return;
        }
        serviceBinding = true;
        serviceConnection = new PclConnection();

        Intent intent = new Intent(context, PclService.class);
        intent.putExtra("PACKAGE_NAME", packageName);
        intent.putExtra("FILE_NAME", fileName);
        intent.putExtra("FOREGROUND", false);

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        registerStateReceiver();
    }

    /**
     * Stores the outcome of a payment or reversal for getLastTransaction. A missing date triggers
     * another terminal info query whose date is used, and formatTimestamp turns either date into
     * yyyyMMddHHmmss. The PAN is masked to fifteen asterisks plus its last four digits and its
     * first six are kept as BIN, e.g. 1234567890123456 gives BIN 123456 and PAN
     * ***************3456; a PAN shorter than six characters makes substring throw.
     */
    public final void saveOperationPrefs(int returnCode, String transactionDate, String merchantId, String acquirerId, String operationNumber, String tId,
                                         String pan, String stan, String autNumber, String transactionType, String operationResult) {

        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("Result", returnCode == 20 ? "KO" : "");
        edit.putString("OperationNumber", operationNumber);

        // without a date the one of the terminal is used
        edit.putString("Timestamp", formatTimestamp(transactionDate == null || transactionDate.length() == 0
                ? readTerminalInfo(true).dateTime : transactionDate, "yyyyMMddHHmmss"));

        edit.putString("MerchantID", merchantId);
        edit.putString("AcquirerID", acquirerId);

        // A null operationResult leaves the previous value, which clearOperationPrefs has blanked.
        if (operationResult != null)
            edit.putString("OperationResult", operationResult);

        String mask;
        if (pan != null) {
            mask = "***************" + pan.substring(pan.length() - 4, pan.length());
            edit.putString("BIN", pan.substring(0, 6));
        } else {
            mask = "";
            edit.putString("BIN", "");
        }
        edit.putString("PAN", mask);

        edit.putString("STAN", stan);
        edit.putString("AuthorizationNumber", autNumber);
        edit.putString("ApplicationType", "");
        edit.putString("transType", transactionType);

        edit.commit();
    }

    /**
     * Registers one receiver for the service state broadcast and for Bluetooth ACL disconnects;
     * the static field makes later calls do nothing until unregisterStateReceiver clears it.
     */
    public final void registerStateReceiver() {
        if (stateReceiver == null) {
            stateReceiver = new StateReceiver();

            IntentFilter filter = new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            context.registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Uses apply, so the write completes asynchronously, unlike the commit used by most other
     * savers here.
     */
    public final void saveSocialLinks(String facebookUrl, String twitterUrl, String webUrl) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("Facebook", facebookUrl);
        edit.putString("Twitter", twitterUrl);
        edit.putString("WEB", webUrl);
        edit.apply();
    }

    /**
     * This method is used to return device connection status
     *
     * @return isReadyForOperation
     */
    public boolean isServiceReady() {
        // Ready only when a service is bound, the static serviceReady flag is set, serverStatus
        // succeeds and the status byte it returns is 16. POS commands check this before sending
        // and again on every poll while waiting.
        boolean ret = false;
        if (pclService != null) {
            byte[] status = new byte[1];
            if (serviceReady && pclService.serverStatus(status)) {
                if (status[0] == 16) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * A non-null ticket is rewritten by formatLines before storing; a null one is passed as null,
     * which SharedPreferences treats as removing the Ticket key. printAct goes to CVM, which
     * getLastTransaction returns as printOption.
     */
    public final void saveTicket(String ticket, String printAct) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        if (ticket != null) {
            edit.putString("Ticket", formatLines(ticket));
        } else {
            edit.putString("Ticket", ticket);
        }

        edit.putString("CVM", printAct);
        edit.commit();
    }

    /**
     * Reads terminal info and posts it, with the app version and the device model and
     * manufacturer, to the MACIS URL. A URL already stored under MacisValid takes precedence over
     * the argument, and the first call stores the argument there. Any exception, such as a failed
     * package lookup, returns 0; otherwise the API result is returned.
     */
    @SuppressLint("MissingPermission")
    public int checkMacis(String url) {
        int result;
        try {
            SettingsStore.getInstance(context).getString("Termid");
            TerminalInfo terminalInfo = readTerminalInfo(true);
            String savedUrl = SettingsStore.getInstance(context).getString("MacisValid");
            if (!savedUrl.equals("") && savedUrl != null) {
                url = savedUrl;
            } else {
                SettingsStore.getInstance(context).putString("MacisValid", url);
            }
            String macisUrl = url.replaceAll("ims.vendor.example", "mpos.vendor.example").replaceAll("mpos.partner.example", "mpostvb.partner.example");
            SettingsStore.getInstance(context).getPreferences().edit().putString("MacisValid", macisUrl);
            String appVersion = "" + context.getPackageManager().getPackageInfo(this.packageName, PackageManager.GET_META_DATA).versionName;
            String model = Build.MODEL;
            if (model == null) {
                model = "";
            }
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "";
            }
            MacisRequest macisRequest = new MacisRequest(terminalInfo, appVersion, "", model, manufacturer);
            result = ApiFactory.forUrl(macisUrl).sendMacis(context, macisUrl, macisRequest);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * payAmount stores P and reverseTransaction S; clearOperationPrefs blanks it.
     */
    public final void saveOperationType(String operationType) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("OperationType", operationType);
        edit.commit();
    }

    /**
     * Strips leading zeros from amount, e.g. 000150 becomes 150 and 000 becomes an empty string; a
     * null amount throws. payAmount and reverseTransaction call it with empty strings to clear the
     * pre-authorization.
     */
    public final void savePreAuth(String authCode, String amount, String currency) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        // strip the leading zeros of the amount
        int i = 0;
        while (i < amount.length() && amount.charAt(i) == '0')
            i++;
        amount = amount.substring(i, amount.length());

        edit.putString("PreAuthCode", authCode);
        edit.putString("PreAuthAmount", amount);
        edit.putString("Currency", currency);
        edit.commit();
    }

    /**
     * This method is used to return the payment result
     *
     * @return paymentResp
     */
    public PayReturnData readPaymentResult() {
        // Sends command 0x0a, which sendBytes labels Last Payment Result, and adds to the parsed
        // reply the receipt lines stored by the last payment or reversal.
        PayReturnData paymentResponse = new PayReturnData();

        if (!isServiceReady()) {
            paymentResponse.result = 9;
            return paymentResponse;
        }

        byte[] response = new byte[255];
        int[] mLen = new int[1];

        replyReceived = false;

        if (!sendBytes(new byte[] { 0x1a, 0x0a })) {
            notifyDisconnected();
            paymentResponse.result = 9;
            return paymentResponse;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!isServiceReady()) {
                paymentResponse.result = 9;
                return paymentResponse;
            }

            receiveBytes(response, mLen);
        }
        paymentResponse.parse(response);
        paymentResponse.firstLine = SettingsStore.getInstance(context).getString("PREFS_KEY_FIRST_LINE");
        paymentResponse.secondLine = SettingsStore.getInstance(context).getString("PREFS_KEY_SECOND_LINE");
        return paymentResponse;
    }

    /**
     * The keys carry the terminal id as a suffix, so each activated terminal keeps its own user
     * and id entries.
     */
    public final void saveMultiGt(String user1, String user2, String termId) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("PREFS_KEY_USER1_MULTIGT_" + termId, user1);
        edit.putString("PREFS_KEY_USER2_MULTIGT_" + termId, user2);
        edit.putString("PREFS_KEY_TID_MULTIGT_" + termId, termId);
        edit.commit();
    }

    /**
     * Sends command 0x0c and waits for the reply like the other commands, without opening the
     * status server; readData uses the transaction id from it.
     */
    public TransactionReturn loadTransactionState() {
        int[] mLen = new int[1];
        byte[] response = new byte[255];
        TransactionReturn transactionReturn = new TransactionReturn();
        if (!isServiceReady()) {
            transactionReturn.result = 9;
            return transactionReturn;
        }

        replyReceived = false;

        if (!sendBytes(new byte[] { 0x1a, 0x0c })) {
            notifyDisconnected();
            transactionReturn.result = 9;
            return transactionReturn;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                transactionReturn.result = 9;
                return transactionReturn;
            }
            receiveBytes(response, mLen);
        }

        transactionReturn.parse(response);

        if (transactionReturn.transactionId != null && transactionReturn.transactionId.length() == 16) {
            transactionReturn.transactionId = transactionReturn.transactionId.substring(4, 16);
        }

        return transactionReturn;
    }

    /**
     * Called after each successful terminal info read; the app release is stored as null if the
     * package lookup fails.
     */
    public final void savePosInfo(TerminalInfo response) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();
        String appReleaseNumber;

        try {
            appReleaseNumber = "" + context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appReleaseNumber = null;
        }
        edit.putString("PosSn", response.serialNumber);
        edit.putString("PosSwRelease", response.softwareRelease);
        edit.putString("AppSwRelease", appReleaseNumber);
        edit.commit();
    }

    /**
     * Posts to the main looper, so listeners are called on the main thread whatever thread
     * detected the change.
     */
    public final void notifyConnected() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener<?> listener : Core.this.listeners.keySet()) {
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            }
        });
    }

    /**
     * Sends a copy of messageBytes. Beyond the send, the switch and the check below only prepare
     * debug text, labelling each command by the byte after the 0x1a header; they do not change the
     * result.
     */
    public final boolean sendBytes(byte[] messageBytes) {
        byte[] message = messageBytes.clone();

        int[] mLen = new int[1];
        String stype = "";
        String msg = "";
        Boolean bret = sendMessage(message, mLen);
        if (bret) {
            switch (message[1]) {
                case 1:
                    stype = "StartConfiguration";
                    break;
                case 7:
                    stype = "SetTerminalIdSlot->";
                    msg = new String(message, 1, mLen[0] - 1);
                    break;
                case 14:
                    stype = "Terminal Information";
                    break;
                case 24:
                    stype = "APDU sequence";
                    break;
                case 42:
                    stype = "Confirm DCC";
                    break;
                case 80:
                    stype = "TMS parametri update";
                    break;
                case 83:
                    stype = "Get Ticket";
                    break;
                case 4:
                    stype = "Payment->";
                    msg = new String(message, 3, mLen[0] - 3);
                    break;
                case 5:
                    stype = "Reversal";
                    break;
                case 10:
                    stype = "Last Payment Result";
                    break;
                case 11:
                    stype = "Close Session";
                    break;
                case 36:
                    stype = "Select GT";
                    break;
                case 37:
                    stype = "Preaut";
                    break;
                case 38:
                    stype = "EXtend-Preaut";
                    break;
                case 39:
                    stype = "Close-Preaut";
                    break;
                default:
                    break;
            }

            if (bret && mLen[0] == message.length && debugLog) {
                String mld = "MESSAGGIO AL POS (" + mLen[0] + "): {" + formatBytes(messageBytes, mLen[0]) + "}";
                String.format("Message sent Len=%d Msg=%s %s", Integer.valueOf(mLen[0]), stype, msg);
            }
        }
        return bret;
    }

    /**
     * Same dispatch as notifyConnected, calling onDisconnected on the main thread.
     */
    public final void notifyDisconnected() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener<?> listener : Core.this.listeners.keySet()) {
                    if (listener != null) {
                        listener.onDisconnected();
                    }
                }
            }
        });
    }

    /**
     * Collects the quoted value of each <Line> element, one per line. start + 7 skips value=" and
     * the end stops one character before />, dropping the closing quote, so value="TOTAL"/> yields
     * TOTAL. Moving start past the match finds the next one; a value with no later /> makes
     * substring throw.
     */
    public final String extractLines(String receiptString) {
        String outputLines = "";
        int start = 0;
        while (start != -1) {
            start = receiptString.indexOf("value=", start);
            if (start != -1) {
                outputLines = outputLines.concat(receiptString.substring(start + 7, receiptString.indexOf("/>", start) - 1) + "\n");
                start += 6;
            }
        }
        return outputLines;
    }

    /**
     * This method is used to return the payment object
     *
     * @return PayReturnData
     */
    public PayReturnData payAmount(double amount) {
        // Runs a payment of amount on the POS. The stored additional data is read and cleared
        // first, so it applies to this call only. Once checkReadyForOperation passes, both servers
        // are open for the exchange and closed after the reply. A refused or cancelled payment
        // returns without reading the ticket; otherwise the ticket is read and, unless its result
        // is 3, the operation, amount, receipt lines and ticket are stored and the session is
        // opened for processPayment.
        PayReturnData payReturnData = new PayReturnData();
        String addData = SettingsStore.getInstance(context).getString("shared_additional_data");
        SettingsStore.getInstance(context).putString("shared_additional_data", "");
        int statusCode = checkReadyForOperation();
        lastStatusCode = statusCode;
        if (statusCode != 0) {
            payReturnData.result = statusCode;
            return payReturnData;
        }

        startServers(true, true);

        byte[] response = new byte[255];
        int[] mLen = new int[1];

        replyReceived = false;

        // Amount as twelve digits without a separator: 12.5 formats as 0000000012.50 after
        // padding, then the separator at index 10 is removed, giving 000000001250. The comma
        // search covers locales that print a decimal comma.
        String amountInput = String.format("%13.2f", Double.valueOf(amount)).replace(' ', '0');
        int position = amountInput.indexOf(',');
        if (position < 0)
            position = amountInput.indexOf('.');
        amountInput = amountInput.substring(0, position) + amountInput.substring(position + 1, 13);

        byte[] paymentMessage;
        // Additional data longer than 93 characters goes whole into the extended command 0x2e, but
        // only for terminals at version 8.55 or later. Every other case uses command 0x04: no data
        // gives a 15-byte message, up to 93 bytes puts the data at offset 32, and longer data is
        // cut to 93 bytes in a 125-byte message. The amount fills bytes 3 to 14 in each form, and
        // bytes 15 to 31 stay zero.
        if (addData != null && addData.length() > 93 && isAtLeast855(ecrVersion)) {
            if (addData != null && addData.length() > 0) {
                paymentMessage = new byte[300];
                paymentMessage[15] = 0;
                if (addData != null && addData.length() > 0) {
                    byte[] addDataBytes = addData.getBytes();
                    paymentMessage = new byte[addDataBytes.length + 32];
                    paymentMessage[15] = 0;
                    for (int i = 0; i < addDataBytes.length; i++) {
                        paymentMessage[i + 32] = addDataBytes[i];
                    }
                }
            } else {
                paymentMessage = new byte[15];
            }
            paymentMessage[0] = 0x1a;
            paymentMessage[1] = 0x2e;
            paymentMessage[2] = 0x03;
            System.arraycopy(amountInput.getBytes(), 0, paymentMessage, 3, amountInput.length());
        } else {
            if (addData != null && addData.length() > 0) {
                paymentMessage = new byte[125];
                paymentMessage[15] = 0;
                if (addData != null && addData.length() > 0) {
                    byte[] addDataBytes = addData.getBytes();
                    if (addDataBytes.length <= 93) {
                        paymentMessage = new byte[addDataBytes.length + 32];
                        paymentMessage[15] = 0;
                        for (int i = 0; i < addDataBytes.length; i++) {
                            paymentMessage[i + 32] = addDataBytes[i];
                        }
                    } else {
                        // only the first 93 bytes of the additional data are sent
                        paymentMessage = new byte[125];
                        paymentMessage[15] = 0;
                        for (int i = 0; i < 93; i++) {
                            paymentMessage[i + 32] = addDataBytes[i];
                        }
                    }
                }
            } else {
                paymentMessage = new byte[15];
            }
            paymentMessage[0] = 0x1a;
            paymentMessage[1] = 0x04;
            paymentMessage[2] = 0x03;
            System.arraycopy(amountInput.getBytes(), 0, paymentMessage, 3, amountInput.length());
        }

        // A failed send closes the servers opened above before returning 9.
        if (!sendBytes(paymentMessage)) {
            notifyDisconnected();
            payReturnData.result = 9;
            stopServers();
            return payReturnData;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!isServiceReady()) {
                payReturnData.result = 9;
                stopServers();
                return payReturnData;
            }

            receiveBytes(response, mLen);
        }
        stopServers();
        payReturnData.parse(response);

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Twenty-four spaces and twenty-four zeros in the message are replaced with readable
        // texts, which the check below treats as cancellation.
        if (payReturnData.message != null && payReturnData.message.equals("                        ")) {
            payReturnData.message = "Timeout Scaduto";
        } else if (payReturnData.message != null && payReturnData.message.equals("000000000000000000000000")) {
            payReturnData.message = "Transazione Annullata";
        }

        // A zero STAN and operation number with any code other than 165 returns the result as it
        // is, without reading the ticket or storing anything.
        if (payReturnData.stan != null && payReturnData.operationNumber != null && payReturnData.operationCode != null
                && "000000".equals(payReturnData.stan) && "000000".equals(payReturnData.operationNumber)
                && !"165".equals(payReturnData.operationCode)) {
            return payReturnData;
        }

        if (payReturnData.message != null
                && (payReturnData.message.equals("transazione annullata 03")
                || payReturnData.message.equals("Timeout Scaduto")
                || payReturnData.message.equals("Transazione Annullata"))) {
            return payReturnData;
        }

        saveOperationType("P");
        savePreAuth("", "", "");

        // Ticket result 3 leaves the session closed and nothing stored, although the operation
        // type has already been set to P.
        TicketResponse ticketResponse = readTicketResponse();

        if (ticketResponse.result != 3) {
            this.sessionOpen = true;
            if ("1".equals(ticketResponse.printFlag)) {
                payReturnData.printOption = "3";
            }

            if (payReturnData.timestamp == null) {
                payReturnData.timestamp = readTerminalInfo(true).dateTime;
            }

            // Receipt lines are characters 30 to 52 and 88 to 110 of the ticket text, 23 each,
            // taken only when the text has at least 111 characters; otherwise the parsed values
            // are stored as they are.
            if (ticketResponse.text != null && ticketResponse.text.length() >= 111) {
                payReturnData.firstLine = ticketResponse.text.substring(30, 53);
                payReturnData.secondLine = ticketResponse.text.substring(88, 111);
            }
            SettingsStore.getInstance(context).putString("PREFS_KEY_FIRST_LINE", payReturnData.firstLine);
            SettingsStore.getInstance(context).putString("PREFS_KEY_SECOND_LINE", payReturnData.secondLine);

            saveAmount(formatAmountDigits(amount), formatAmountText(amount));
            int returnCode = payReturnData.result;
            saveOperationPrefs(returnCode, payReturnData.timestamp, payReturnData.merchantId, payReturnData.acquirerId,
                    payReturnData.operationNumber, payReturnData.terminalId, payReturnData.pan, payReturnData.stan,
                    payReturnData.authorizationNumber, payReturnData.transactionType, returnCode == 20 ? "KO" : "OK");

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Kept for reverseTransaction, which reports this authorization number.
            SettingsStore.getInstance(context).putString("PREFS_KEY_LAST_PAYMENT_AUT", payReturnData.authorizationNumber);

            // Marks the stored operation complete, so getLastTransaction returns it and
            // processPayment accepts it.
            SettingsStore.getInstance(context).putBoolean("shared_status_complete", true);
            this.saveTicket(ticketResponse.text, payReturnData.printOption);
        }

        return payReturnData;
    }

    /**
     * Reads one message into message and its length into mLen. A non-empty message sets
     * replyReceived unless its first byte is 0xAA, and an empty read clears it; the wait loops
     * poll that flag. An exception is printed and returns false, but the length check still runs
     * on mLen.
     */
    public final boolean receiveBytes(byte[] message, int[] mLen) {
        boolean ret = false;

        if (pclService != null) {
            try {
                ret = pclService.receiveMessage(message, mLen);
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            if (mLen[0] != 0) {
                if (debugLog) {
                    String mld = "recvMsg from POS (" + mLen[0] + "): {" + formatBytes(message, mLen[0]) + "}";
                }

                // 0xAA messages are not replies
                if (message[0] != (byte) 0xAA) {
                    replyReceived = true;
                }
            } else {
                replyReceived = false;
                if (debugLog) {
                    String.format("recvMsg Len=%d", Integer.valueOf(mLen[0]));
                }
            }
        }
        return ret;
    }

    /**
     * Unbinds only when a connection exists, but always unregisters the state receiver and calls
     * onDisconnected on every listener on the main thread, even when nothing was bound.
     */
    public final void unbindService() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            this.serviceConnection = null;
            bound = false;
        }
        unregisterStateReceiver();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener<?> listener : Core.this.listeners.keySet()) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * Clearing the static field lets registerStateReceiver register a new receiver later.
     */
    public final void unregisterStateReceiver() {
        StateReceiver receiver = Core.stateReceiver;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            Core.stateReceiver = null;
        }
    }

    /**
     * Synchronized on this Core, like addListener.
     */
    public synchronized void removeListener(ConnectionListener<?> listener) {
        listeners.remove(listener);
    }

    public boolean hasPendingOperations() {
        return TransactionManager.getInstance(context).hasPendingOperations();
    }

    /**
     * Same terminal id rule as getReport: an eight-character id equal to the stored Termid, else 2
     * or 97. Returns 0 when ReportService accepts the data and 1 otherwise.
     */
    public int sendReport(String termId, String data, String type) {
        if (termId != null && termId.length() == 8) {
            if (!SettingsStore.getInstance(context).getString("Termid").equals(termId)) {
                return 97;
            }
            if (ReportService.getInstance(context).send(type, data, termId)) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Reverses the last payment with command 0x05, which sendBytes labels Reversal, following the
     * flow of payAmount. After the reply it reads the ticket and, while no print flag arrives and
     * the result stays 0, retries every 100 ms up to 2000 times. The operation is stored as type S
     * with the authorization number saved by the last payment, and marked complete even when no
     * ticket text arrived.
     */
    public ReversalResult reverseTransaction() {
        ReversalResult reversalResult = new ReversalResult();
        int statusCode = checkReadyForOperation();
        lastStatusCode = statusCode;
        if (statusCode != 0) {
            reversalResult.result = statusCode;
            return reversalResult;
        }

        startServers(true, true);

        byte[] response = new byte[255];
        int[] mLen = new int[1];
        replyReceived = false;

        if (!sendBytes(new byte[] { 0x1a, 0x05 })) {
            notifyDisconnected();
            reversalResult.result = 9;
            stopServers();
            return reversalResult;
        }

        while (!replyReceived) {
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!isServiceReady()) {
                reversalResult.result = 9;
                stopServers();
                return reversalResult;
            }

            receiveBytes(response, mLen);
        }

        reversalResult.parse(response);
        stopServers();

        // Same zero STAN and operation number rule as payAmount: the result returns without a
        // ticket or stored data.
        if (reversalResult.stan != null && reversalResult.operationNumber != null && reversalResult.operationCode != null
                && "000000".equals(reversalResult.stan) && "000000".equals(reversalResult.operationNumber)
                && !"165".equals(reversalResult.operationCode)) {
            return reversalResult;
        }

        TicketResponse ticketResponse = readTicketResponse();
        if (ticketResponse.printFlag == null) {
            boolean waiting = true;
            int tries = 0;
            while (waiting) {
                tries++;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ticketResponse = readTicketResponse();
                if (ticketResponse.printFlag != null || ticketResponse.result != 0) {
                    waiting = false;
                }
                // Each try can itself wait about 90 seconds inside readTicketResponse, so this
                // bound counts reads, not time.
                if (tries == 2000) {
                    waiting = false;
                }
            }
        }

        if ("1".equals(ticketResponse.printFlag)) {
            reversalResult.printOption = "3";
        }

        // Only a ticket with text opens the session; saveTicket below still runs and removes the
        // stored Ticket when the text is null.
        String ticketText = ticketResponse.text;
        if (ticketText != null) {
            this.sessionOpen = true;
            if (ticketText.length() >= 111) {
                reversalResult.firstLine = ticketText.substring(30, 53);
                reversalResult.secondLine = ticketResponse.text.substring(88, 111);
            }
            SettingsStore.getInstance(context).putString("PREFS_KEY_FIRST_LINE", reversalResult.firstLine);
            SettingsStore.getInstance(context).putString("PREFS_KEY_SECOND_LINE", reversalResult.secondLine);
        }

        if (reversalResult.timestamp == null) {
            reversalResult.timestamp = readTerminalInfo(true).dateTime;
        }

        reversalResult.authorizationNumber = SettingsStore.getInstance(context).getString("PREFS_KEY_LAST_PAYMENT_AUT");

        saveOperationType("S");
        savePreAuth("", "", "");

        int returnCode = reversalResult.result;
        saveOperationPrefs(returnCode, reversalResult.timestamp, reversalResult.merchantId, reversalResult.acquirerId,
                reversalResult.operationNumber, reversalResult.terminalId, reversalResult.pan, reversalResult.stan,
                reversalResult.authorizationNumber, reversalResult.transactionType, returnCode == 20 ? "KO" : "OK");
        SettingsStore.getInstance(context).putBoolean("shared_status_complete", true);
        this.saveTicket(ticketResponse.text, reversalResult.printOption);

        return reversalResult;
    }

    /**
     * Asks the service for a dynamic bridge on port 6000, then starts PrimaryServer for that port
     * on the shared thread pool. A failure to create or start the task is printed and leaves
     * primaryServer as it was.
     */
    @SuppressLint("NewApi")
    public void startMainServer() {
        if (pclService != null) {
            Logger.log("MPOS_LITE_SDK", "Creazione DynamicBridge");
            pclService.addDynamicBridge(6000, 1);
        }
        Logger.log("MPOS_LITE_SDK", "Avvio task Server");
        try {
            (primaryServer = new PrimaryServer(6000, 255, 10, true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which servers were requested so that stopServers can close them, starts each with
     * its listener, and pauses 200 ms when any was started. setListener needs primaryServer to be
     * non-null after startMainServer.
     */
    public void startServers(boolean enableMainServer, boolean enableStatusServer) {
        mainServerRequested = enableMainServer;
        statusServerRequested = enableStatusServer;

        if (enableMainServer) {
            startMainServer();
            primaryServer.setListener(primaryListener);
        }

        if (statusServerRequested) {
            startStatusServer();
            getStatusServer().setListener(statusBridge);
        }

        if (mainServerRequested || statusServerRequested) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to PclUtilities with the same package and file names used for binding.
     */
    public int activateCompanion(String activationCode) {
        return new PclUtilities(context, packageName, fileName).ActivateCompanion(activationCode);
    }

    /**
     * Port 6002 counterpart of startMainServer; the new task replaces statusServer before it is
     * started.
     */
    @SuppressLint("NewApi")
    public void startStatusServer() {
        if (pclService != null) {
            Logger.log("MPOS_LITE_SDK", "Opening DynamicBridge STATUS_MSG");
            pclService.addDynamicBridge(6002, 1);
        }
        Logger.log("MPOS_LITE_SDK", "Avvio task Server STATUS_MSG");
        try {
            setStatusServer(new StatusServer(6002, 255, 10, true));
            getStatusServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this Core, like removeListener; each listener is a key, so adding it again
     * only replaces its ServiceConnection.
     */
    public synchronized void addListener(ConnectionListener<?> listener, ServiceConnection conn) {
        listeners.put(listener, conn);
    }

    /**
     * Uses apply, so the write completes asynchronously; shared_url_bo takes the server URL from
     * the activation reply.
     */
    public final void saveTerminalInfo(ActivationResponse response) {
        SharedPreferences.Editor edit = SettingsStore.getInstance(context).getPreferences().edit();

        edit.putString("Termid", response.termId);
        edit.putString("SLOT", response.slot);
        edit.putString("shared_url_bo", response.serverUrl);
        edit.putString("MerchantCode", response.merchantCode);
        edit.putString("EMAIL", response.email);
        edit.putString("REPORT", response.report);
        edit.putString("MerchantName", response.merchantName);
        edit.putString("MERCHANT_CONF", response.merchantConfig);
        edit.putString("PREFS_KEY_BRAND", response.brand);
        edit.apply();
    }

    /**
     * Reuses the URL and client key stored by connect, only when the service is not ready and both
     * values are non-empty; connect still requires the key to match activeClientKey.
     */
    public void reconnect() {
        if (!isServiceReady()) {
            String url = SettingsStore.getInstance(context).getString("shared_url_bo");
            String clientKey = SettingsStore.getInstance(context).getString("shared_client_key");
            if (!"".equals(url) && !"".equals(clientKey)) {
                connect(url, clientKey);
            }
        }
    }

    /**
     * Like extractLines, but escapes each value for XML, replacing & first so that the entities
     * written for > and < are not escaped again, e.g. A<B becomes A&#60;B. Every line is rewritten
     * with style n1 and Sign 0, so the styles and Sign values of the source are not kept.
     */
    public final String formatLines(String receiptString) {
        int start = 0;

        String mydata = receiptString;
        String outputLines = "";
        while (start != -1) {
            start = mydata.indexOf("value=", start);
            if (start != -1) {
                int end = mydata.indexOf("/>", start) - 1;

                String singleline = mydata.substring(start + 7, end);
                singleline = singleline.replace("&", "&#38;");
                singleline = singleline.replace(">", "&#62;");
                singleline = singleline.replace("<", "&#60;");
                outputLines = outputLines.concat("<Line Sign=\"0\" Fr=\"n1\" value=\"" + singleline + "\"/>\n");

                start += 6;
            }
        }

        return outputLines;
    }

    /**
     * Receives the service state broadcast and the Bluetooth ACL disconnects registered by
     * registerStateReceiver.
     */
    public class StateReceiver extends BroadcastReceiver {

        public StateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast clears serviceBinding, so the delayed check started in
            // onServiceConnected stays silent once a state has been reported.
            serviceBinding = false;
            // An ACL disconnect only notifies listeners; it is not forwarded as a state broadcast.
            if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(intent.getAction())) {
                notifyDisconnected();
                return;
            }
            String state = intent.getStringExtra("state");
            if (debugLog) {
                String.format("receiver: State %s", state);
            }
            // Forwards the state under the app's own action, then notifies listeners: CONNECTED
            // counts as connected, and any other value, null included, as disconnected.
            Intent it = new Intent();
            it.setAction("com.alnolix.action.STATE_CHANGED");
            it.putExtra("state", state);
            Core.this.context.sendBroadcast(it);
            if ("CONNECTED".equals(state)) {
                notifyConnected();
            } else {
                notifyDisconnected();
            }
        }
    }

    public class PclConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be the service's LocalBinder; any other binder throws
            // ClassCastException.
            PclBinder binder = (PclService.LocalBinder) service;
            pclService = binder.getService();
            bound = true;
            // After eight seconds, if no state broadcast has cleared serviceBinding, listeners are
            // told the state found by isServiceReady; the Handler uses the looper of the thread
            // running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (serviceBinding) {
                        if (isServiceReady()) {
                            notifyConnected();
                        } else {
                            notifyDisconnected();
                        }
                    }
                }
            }, 8000L);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceConnection is kept, so startBinding does not bind again until unbindService
            // clears it.
            pclService = null;
            bound = false;
        }
    }
}
