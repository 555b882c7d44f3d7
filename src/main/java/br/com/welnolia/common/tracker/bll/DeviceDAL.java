/*
 * Converts between the Device model and the Tracker row in LibDatabase: saving copies seven Device
 * fields into a new Tracker, reading copies the same seven back into a fresh Device, and deleting
 * clears the stored tracker.
 */
package br.com.welnolia.common.tracker.bll;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.welnolia.common.tracker.data.LibDatabase;
import br.com.welnolia.common.tracker.data.Tracker;

/**
 * Classe protegida utilizada para acesso aos dados da entidade Dispositivo
 *
 */
class  DeviceDAL{
    void saveDevice(Context context, Device device){
        // Argument order mirrors the setters in getDevice, so each value read back lands in the
        // same Device property.
        Tracker tracker = new Tracker(device.getTrackerId(), device.getName(),
                device.getPassword(), device.getPhoneNumber(),
                device.getIMEI(), device.getTrackingInterval(), device.getTimeZone());

        LibDatabase.getInstance(context).trackerDao().saveTracker(tracker);
    }

    void deleteDevice(Context context){
        LibDatabase.getInstance(context).trackerDao().deleteTracker();
    }

    Device getDevice(Context context) {
        try{
            Tracker tracker =  LibDatabase.getInstance(context).trackerDao().getTracker();

            // With no stored tracker this returns null, not an empty Device.
            if (tracker == null) return null;

            Device device = new Device();
            device.setTrackerId(tracker.trackerId);
            device.setName(tracker.name);
            device.setPassword(tracker.password);
            device.setPhoneNumber(tracker.phoneNumber);
            device.setIMEI(tracker.IMEI);
            device.setTrackingInterval(tracker.trackingInterval);
            device.setTimeZone(tracker.timeZone);

            return device;
        }catch(SQLiteException err){
            Log.e("DeviceDAL",err.getMessage());
            return null;
        }
    }
}
