/*
 * Talks to the back-office over HTTP. post turns key/value pairs into a form body, sends it, and
 * turns the form reply back into an ordered map through encode and decode; resultOf reads the
 * reply's result code. Api wraps each operation. activate and sendConfiguration fill a response
 * object and keep network errors to the log, getMerchantConfiguration turns them into -1, and
 * checkUpdates and sendMacis pass them to the caller. checkUpdates and getMerchantConfiguration
 * copy reply fields into SettingsStore.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the back-office. Every call is a form-encoded POST to {@code <url>/<operation>};
 * the reply is form-encoded too and always carries a {@code result} field.
 */
public class ApiFactory {
    /**
     * Applies separately to connecting and to each read, so one call can take longer than 15 s in
     * all.
     */
    public static final int TIMEOUT_MS = 15000;

    /**
     * The url argument is not kept; every Api method takes its own url.
     */
    public static Api forUrl(String url) {
        return new Api();
    }

    /**
     * Posts the key/value pairs to url + "/" + operation and returns the decoded reply.
     */
    public static Map<String, String> post(String url, String operation, String... keyValues) throws IOException {
        StringBuilder body = new StringBuilder();
        // Pairs are taken two at a time, and an odd last key is dropped: ("slot","3","fabCode","A
        // B") gives "slot=3&fabCode=A+B".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (body.length() > 0)
                body.append('&');
            body.append(encode(keyValues[i])).append('=').append(encode(keyValues[i + 1]));
        }
        String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + operation).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = body.toString().getBytes("UTF-8");
            // The body is fully built first, because fixed-length mode needs its byte count before
            // anything is written.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Any status other than 200 becomes an IOException, which each Api method handles in
            // its own way.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                reply.write(buf, 0, n);
            in.close();
            // Runs before the finally, so the reply is fully read before the connection is closed.
            return decode(reply.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    public static String encode(String value) throws UnsupportedEncodingException {
        // A null value is sent as an empty one, not as the text "null".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    public static Map<String, String> decode(String form) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=', or with an empty key, are skipped. A repeated key keeps its last
            // value. An empty reply gives an empty map.
            if (eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    public static int resultOf(Map<String, String> reply) {
        try {
            // A missing result makes parseInt throw, so both it and non-numeric text give -1.
            return Integer.parseInt(reply.get("result"));
        } catch (Exception e) {
            return -1;
        }
    }

    public static class Api {
        /** Activation; resultCode 0xa0 accepted, 0xa1 refused, 0 when the back-office can't be reached. */
        public ActivationResponse activate(String url, OperationRequest request) {
            ActivationResponse response = new ActivationResponse();
            try {
                // If post throws, read is never reached, so resultCode keeps its default 0 and
                // every string stays "".
                response.read(post(url, "activate", "slot", request.slot, "fabCode", request.fabCode));
            } catch (IOException e) {
                Logger.log("MPOS_LITE_SDK", "activate: " + e.getMessage());
            }
            return response;
        }

        /**
         * Asks for TMS updates; the parameters that come back are stored for setupTmsParams.
         * Returns 0 when done, the back-office's code when refused.
         */
        public int checkUpdates(Context context, String url, String termId) throws IOException {
            Map<String, String> reply = post(url, "updates", "termId", termId);
            int rc = resultOf(reply);
            // Settings are written only on success with IPURL present. Absent keys are stored as
            // "" so that no value from an earlier update remains.
            if (rc == 0 && reply.containsKey("IPURL")) {
                SettingsStore settings = SettingsStore.getInstance(context);
                for (String key : new String[] {"IPURL", "Porta", "Identifier", "SSLProfile", "SSLFLAG", "Messaggio"})
                    settings.putString(key, reply.containsKey(key) ? reply.get(key) : "");
            }
            return rc;
        }

        public ConfigResponse sendConfiguration(String url, ConfigRequest request) {
            ConfigResponse response = new ConfigResponse();
            try {
                // The form array fills the varargs. A failed call or decoding error leaves success
                // false and transactionIds null.
                response.read(post(url, "config", request.toForm()));
            } catch (IOException e) {
                Logger.log("MPOS_LITE_SDK", "sendConfiguration: " + e.getMessage());
            }
            return response;
        }

        /** Downloads the merchant configuration and stores it; returns the back-office's code (-1 unreachable). */
        public int getMerchantConfiguration(Context context, String url, ServiceRequest request) {
            try {
                Map<String, String> reply = post(url, "merchant", "termId", request.termId);
                int rc = resultOf(reply);
                if (rc == 0) {
                    SettingsStore settings = SettingsStore.getInstance(context);
                    // Only keys present in the reply are written; absent ones keep their earlier
                    // stored value.
                    if (reply.containsKey("email"))
                        settings.putString("EMAIL", reply.get("email"));
                    if (reply.containsKey("report"))
                        settings.putString("REPORT", reply.get("report"));
                    if (reply.containsKey("brand"))
                        settings.putString("PREFS_KEY_BRAND", reply.get("brand"));
                }
                return rc;
            } catch (IOException e) {
                return -1;
            }
        }

        /** Device check of the activated terminal; 0 accepted. */
        public int sendMacis(Context context, String url, MacisRequest request) throws IOException {
            return resultOf(post(url, "macis", request.toForm()));
        }
    }
}
