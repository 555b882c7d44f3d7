/*
 * Sends and receives an in-process broadcast saying locations were synchronized; subclasses supply
 * onReceive and register through these helpers.
 */
package br.com.welnolia.common.tracker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.android.welnolia.common.logging.Log;

public abstract class LocationsSynchronizedReceiver extends BroadcastReceiver {
    private static final String TAG = LocationsSynchronizedReceiver.class.getSimpleName();

    /**
     * Both the sender and the registration filter use this single string, so they always match.
     */
    private static final String ACTION_LOCATIONS_SYNCHRONIZED = "br.com.welnolia.LocationsSynchronizedReceiver.ACTION_LOCATIONS_SYNCHRONIZED";

    public static void broadcastLocationsSynchronized(final Context context) {
        Log.d(TAG, "Broadcasting " + ACTION_LOCATIONS_SYNCHRONIZED);
        final var intent = new Intent(ACTION_LOCATIONS_SYNCHRONIZED);

        final var localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // LocalBroadcastManager only delivers within this app's process, and only to receivers
        // registered at that moment.
        localBroadcastManager.sendBroadcast(intent);
    }

    public void registerLocalBroadcast(final Context context) {
        final var localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Each call registers this receiver for the synchronized action only.
        localBroadcastManager.registerReceiver(this, new IntentFilter(ACTION_LOCATIONS_SYNCHRONIZED));
    }

    /**
     * Should be paired with registerLocalBroadcast on the same receiver instance, for example in
     * the matching teardown callback.
     */
    public void unregisterLocalBroadcast(final Context context) {
        final var localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.unregisterReceiver(this);
    }
}
