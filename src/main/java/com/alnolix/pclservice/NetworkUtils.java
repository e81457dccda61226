package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    /*
     * Returns true if the device is connected to the network, false otherwise.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    /*
     * Returns true if the device is connected to the network of networkType,
     * false otherwise.
     */
    private static boolean isConnected(Context context, int networkType) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo networkInfo = cm.getNetworkInfo(networkType);
            return networkInfo != null && networkInfo.isConnected();
        } else {
            return isConnected(cm, networkType);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isConnected(ConnectivityManager cm, int networkType) {
        Network[] networks = cm.getAllNetworks();
        for (Network network : networks
                ) {
            try {
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == networkType &&
                        networkInfo.isConnected()) {
                    return true;
                }
            } catch (NullPointerException e) {
                continue;
            }
        }
        return false;
    }

    /*
     * Returns true if the device is connected to the mobile network, false
     * otherwise.
     */
    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /*
     * Returns true if the device is connected to the Wi-Fi network, false
     * otherwise.
     */
    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }
}
