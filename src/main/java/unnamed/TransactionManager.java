package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sales to send to the back-office with their ticket XML. Each sale is kept in its own
 * preferences file until it has been sent and cleared, so a sale not sent stays pending.
 */
public class TransactionManager {
    public static final String PREFS_NAME = "backoffice_transactions";
    public static final int RESULT_REFUSED = 151;
    public static final int RESULT_UNREACHABLE = 152;
    public static TransactionManager instance;
    public SharedPreferences store;

    public TransactionManager(Context context) {
        store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized TransactionManager getInstance(Context context) {
        if (instance == null)
            instance = new TransactionManager(context);
        else
            instance.store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return instance;
    }

    /** Stores a pending sale under its name (timestamp.termid); the same name replaces it. */
    public Transaction createTransaction(String name, String signature, String content, String ticketXml) {
        Transaction transaction = new Transaction(name, signature, content, ticketXml, false);
        transaction.save();
        return transaction;
    }

    /** Number of sales not yet sent. */
    public int getCount() {
        int count = 0;
        for (Object value : store.getAll().values()) {
            try {
                if (!new JSONObject((String) value).optBoolean("sent"))
                    count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public boolean hasPendingTransaction() {
        return getCount() > 0;
    }

    /** True while any sale is stored, sent or not, that has not been cleared. */
    public boolean hasPendingOperations() {
        return !store.getAll().isEmpty();
    }

    /** Removes the sales that have been sent. */
    public void clearSent() {
        SharedPreferences.Editor edit = store.edit();
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            try {
                if (new JSONObject((String) entry.getValue()).optBoolean("sent"))
                    edit.remove(entry.getKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        edit.commit();
    }

    public class Transaction {
        public String name;
        public String signature;
        public String content;
        public String ticketXml;
        public boolean sent;

        public Transaction(String name, String signature, String content, String ticketXml, boolean sent) {
            this.name = name;
            this.signature = signature;
            this.content = content;
            this.ticketXml = ticketXml;
            this.sent = sent;
        }

        public void save() {
            try {
                JSONObject json = new JSONObject();
                json.put("name", name);
                json.put("signature", signature);
                json.put("content", content);
                json.put("ticket", ticketXml);
                json.put("sent", sent);
                store.edit().putString(name, json.toString()).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the sale with its ticket to the back-office: 0 sent, 151 refused by the
         * back-office, 152 back-office not reached (the sale stays pending).
         */
        public int send(Context context, String baseUrl) {
            try {
                if (!post(baseUrl))
                    return RESULT_REFUSED;
            } catch (IOException e) {
                Logger.log("MPOS_LITE_SDK", "transaction send: " + e.getMessage());
                return RESULT_UNREACHABLE;
            }
            // the back-office is reached again: the sales it could not get before go with this one
            for (Object value : store.getAll().values()) {
                try {
                    JSONObject json = new JSONObject((String) value);
                    if (!json.optBoolean("sent"))
                        new Transaction(json.optString("name"), json.optString("signature"), json.optString("content"),
                                json.optString("ticket"), false).post(baseUrl);
                } catch (Exception e) {
                    Logger.log("MPOS_LITE_SDK", "pending transaction send: " + e.getMessage());
                }
            }
            return 0;
        }

        /** Posts the sale; true and marked sent when the back-office took it. */
        public boolean post(String baseUrl) throws IOException {
            if (ApiFactory.resultOf(ApiFactory.post(baseUrl, "transaction", "name", name, "signature", signature,
                    "content", content, "ticket", ticketXml)) != 0)
                return false;
            sent = true;
            save();
            return true;
        }
    }
}
