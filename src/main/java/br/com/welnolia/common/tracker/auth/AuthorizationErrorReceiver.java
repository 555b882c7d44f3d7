/*
 * Carries an in-process authorization-error signal over LocalBroadcastManager:
 * Auth.invalidateAuthToken sends it with no extras, and subclasses supply onReceive and register
 * themselves to hear it. A receiver hears only broadcasts sent while it is registered, so it must
 * register before the error occurs and unregister when its owner goes away.
 */
package br.com.welnolia.common.tracker.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.android.welnolia.common.logging.Log;

public abstract class AuthorizationErrorReceiver extends BroadcastReceiver {
    private static final String ACTION_AUTHORIZATION_ERROR = "br.com.welnolia.AuthorizationErrorReceiver.ACTION_AUTHORIZATION_ERROR";
    private static final String TAG = AuthorizationErrorReceiver.class.getSimpleName();

    public static void broadcastAuthorizationError(Context context) {
        Log.d(TAG, "Broadcasting Intent(" + ACTION_AUTHORIZATION_ERROR + ")");

        Intent intent = new Intent(ACTION_AUTHORIZATION_ERROR);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void registerLocalBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_AUTHORIZATION_ERROR));
    }

    public void unregisterLocalBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
