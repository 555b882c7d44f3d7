/*
 * On the shutdown broadcast, records an ANDROID_ACTION_SHUTDOWN event with no description for the
 * stored tracker device through LocationBLL, and does nothing when no device is stored.
 */
package br.com.welnolia.common.tracker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

/**
 * Registra o desligamento do aparelho como evento do rastreador.
 */
public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Device device = DeviceBLL.getTrackerDevice(context);
        if (device != null) {
            LocationBLL.insertEventForDevice(context, device, EventType.ANDROID_ACTION_SHUTDOWN, null);
        }
    }
}
