package br.com.welnolia.common.tracker.bll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.android.welnolia.common.logging.Log;

/**
 * Subclasses supply onReceive. The broadcast carries no extras; it only signals that queued
 * locations changed, so receivers must re-read what they need.
 */
public abstract class LocationsChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "LocationsChangedReceiver";
    /**
     * Sent and received only through LocalBroadcastManager, so it never leaves the app process.
     */
    private static final String ACTION_LOCATIONS_CHANGED = "br.com.welnolia.LocationsChangedReceiver.ACTION_LOCATIONS_CHANGED";

    /**
     * Envia um broadcast notificando que as localizações alteraram de estado.
     *
     * @param context Define o contexto da chamada ao método.
     */
    public static void broadcastLocationsChanged(Context context) {
        Log.d(TAG, "Broadcasting " + ACTION_LOCATIONS_CHANGED);
        Intent intent = new Intent(ACTION_LOCATIONS_CHANGED);
        // sendBroadcast returns at once; registered receivers run later on the main thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Registra o recebimento do Broadcast.
     *
     * @param context Define o contexto da chamada ao método.
     */
    public void registerLocalBroadcast(Context context) {
        // Pair every register with unregisterLocalBroadcast, or the manager keeps a reference to
        // this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                this, new IntentFilter(ACTION_LOCATIONS_CHANGED));
    }

    /**
     * Remove o registro para recebimento do broadcast.
     *
     * @param context Define o contexto da chamada ao método.
     */
    public void unregisterLocalBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
