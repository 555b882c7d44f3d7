/*
 * Stores each location fix from the monitoring service for the registered tracker device, dropping
 * fixes when no device is registered.
 */
package br.com.welnolia.common.tracker.service;

import android.content.Context;
import android.location.Location;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

public class LocationReceiver {
    private final Context context;

    public LocationReceiver(final Context context) {
        this.context = context;
    }

    protected void onReceiveLocation(Location location) {
        final var trackerDevice = DeviceBLL.getTrackerDevice(context);
        if (trackerDevice == null)
            return;

        logLocation(location);


        try {
            LocationBLL.insertLocationForDevice(context, trackerDevice, location);
        } catch (Exception e) {
            // Any failure while storing is rethrown unchecked, so it reaches the caller: the
            // location callback on the main looper.
            throw new RuntimeException(e);
        }
    }

    private void logLocation(Location location) {
        Log.i("SERVICE", location.toString());
    }
}
