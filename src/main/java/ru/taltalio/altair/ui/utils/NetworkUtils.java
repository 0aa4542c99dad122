/*
 * Checks connectivity by asking the system connectivity service whether the active network is
 * connected; nothing is sent over the network.
 */
package ru.taltalio.altair.ui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the info is null, which is read as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
