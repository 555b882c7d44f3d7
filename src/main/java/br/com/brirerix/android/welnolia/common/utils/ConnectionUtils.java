/*
 * Single connectivity check based on the active network reported by ConnectivityManager.
 */
package br.com.brirerix.android.welnolia.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {

    /**
     * Verdadeiro quando há uma rede ativa e conectada.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network; that case reads as
        // not connected instead of throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
