package unnamed;

import android.os.Handler;

import java.nio.charset.StandardCharsets;

/**
 * Relays the status text that the terminal sends to the StatusServer: the last line received
 * goes to AppPreferences.statusMessage and message 300 tells the payment screen to show it.
 */
public class StatusBridge implements ServerListener {
    public static final int MSG_STATUS = 300;

    /** The handler of the screen showing the operation in progress. */
    public static volatile Handler handler;

    @Override
    public void onReceived(byte[] data, int length) {
        String text = new String(data, 0, length, StandardCharsets.ISO_8859_1);
        String last = null;
        for (String line : text.split("[\\r\\n\\x00]+")) {
            if (line.trim().length() > 0) {
                last = line.trim();
            }
        }
        if (last == null) {
            return;
        }
        AppPreferences.statusMessage = last;
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(MSG_STATUS);
        }
    }
}
