/*
 * Runs on each location-provider change. When a tracker device is stored, it records one event for
 * it through LocationBLL, with an event type that sums up the current location settings and no
 * description.
 */
package br.com.welnolia.common.tracker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

/**
 * Registra o modo de localização atual como evento do rastreador a cada PROVIDERS_CHANGED_ACTION.
 */
public class LocationProvidersChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Device device = DeviceBLL.getTrackerDevice(context);
        // With no tracker registered, the broadcast is ignored.
        if (device == null) {
            return;
        }
        LocationBLL.insertEventForDevice(context, device, getLocationMode(context), null);
    }

    /**
     * Os modos de Settings.Secure.LOCATION_MODE, pelos provedores habilitados.
     */
    private static EventType getLocationMode(Context context) {
        // Location being off takes priority over the states of the individual providers.
        if (!SystemUtils.isLocationEnabled(context)) {
            return EventType.ANDROID_LOCATION_MODE_OFF;
        }
        // Only the GPS and network providers are checked; other providers do not affect the
        // result.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Example: GPS on and network off gives SENSORS_ONLY, both on gives HIGH_ACCURACY, and
        // location on with neither gives OTHER.
        if (gps && network) {
            return EventType.ANDROID_LOCATION_MODE_HIGH_ACCURACY;
        } else if (gps) {
            return EventType.ANDROID_LOCATION_MODE_SENSORS_ONLY;
        } else if (network) {
            return EventType.ANDROID_LOCATION_MODE_BATTERY_SAVING;
        }
        return EventType.ANDROID_LOCATION_MODE_OTHER;
    }
}
