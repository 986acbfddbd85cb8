/*
 * Answers whether the device's current connection is Wi-Fi, reading the active network from
 * ConnectivityManager.
 */
package com.melnofen.bbl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JCUtils {

    /**
     * True only when the active network is Wi-Fi and connected.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active; the null check then yields false instead of
        // throwing.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
