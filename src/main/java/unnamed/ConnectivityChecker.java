package unnamed;

import android.content.Context;

import com.alnolix.pclservice.NetworkUtils;

/**
 * Tells whether the phone has a network connection (needed to reach the back-office).
 */
public class ConnectivityChecker {
    public Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return NetworkUtils.isConnected(context);
    }
}
