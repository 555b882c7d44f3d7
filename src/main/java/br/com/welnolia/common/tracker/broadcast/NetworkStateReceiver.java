/*
 * On each connectivity change, when a tracker device is stored, records one event for it through
 * LocationBLL that names the active network's type, with no description.
 */
package br.com.welnolia.common.tracker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

/**
 * Registra a conectividade atual como evento do rastreador a cada CONNECTIVITY_ACTION.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Device device = DeviceBLL.getTrackerDevice(context);
        // Nothing is recorded without a registered tracker, and the connectivity service is not
        // queried in that case.
        if (device == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is read when the broadcast is received, not taken from the broadcast
        // intent.
        LocationBLL.insertEventForDevice(context, device, getEventType(connectivityManager.getActiveNetworkInfo()), null);
    }

    private static EventType getEventType(NetworkInfo networkInfo) {
        // A null NetworkInfo, meaning there is no active network, counts as not connected, as does
        // a network that exists but is not yet connected.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return EventType.ANDROID_CONNECTIVITY_CHANGE_NOT_CONNECTED;
        }
        // Example: a connected Wi-Fi network gives ANDROID_CONNECTIVITY_CHANGE_WIFI, and any type
        // not listed, such as TYPE_VPN, gives OTHER.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return EventType.ANDROID_CONNECTIVITY_CHANGE_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return EventType.ANDROID_CONNECTIVITY_CHANGE_WIFI;
            case ConnectivityManager.TYPE_WIMAX:
                return EventType.ANDROID_CONNECTIVITY_CHANGE_WIMAX;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return EventType.ANDROID_CONNECTIVITY_CHANGE_BLUETOOTH;
            case ConnectivityManager.TYPE_ETHERNET:
                return EventType.ANDROID_CONNECTIVITY_CHANGE_ETHERNET;
            default:
                return EventType.ANDROID_CONNECTIVITY_CHANGE_OTHER;
        }
    }
}
