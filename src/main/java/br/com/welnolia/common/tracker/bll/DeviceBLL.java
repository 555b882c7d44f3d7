package br.com.welnolia.common.tracker.bll;

import android.content.Context;

import br.com.brirerix.android.welnolia.common.model.Device;

/**
 * Business Logic Layer - Utilizado para persistir e recuperar o rastreador deste dispositivo.
 */
public class DeviceBLL {

    public static Device getTrackerDevice(Context context) {
        return new DeviceDAL().getDevice(context);
    }

    /**
     * Salva ou substitui o rastreador.
     */
    public static void save(Context context, Device device) {
        new DeviceDAL().saveDevice(context, device);
    }

    public static void remove(Context context) {
        new DeviceDAL().deleteDevice(context);
    }
}
