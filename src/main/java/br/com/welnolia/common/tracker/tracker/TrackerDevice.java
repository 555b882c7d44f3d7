package br.com.welnolia.common.tracker.tracker;

import android.content.Context;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.service.CommunicationService;

/**
 * O rastreador deste dispositivo.
 */
public class TrackerDevice {

    public static Device getTrackerDevice(Context context) {
        return DeviceBLL.getTrackerDevice(context);
    }

    public static void createTracker(Context context, long trackerId, String name, String password, String phoneNumber,
                                     Integer trackingInterval, String deviceId, int timeZoneOffset) {
        Device device = new Device();
        device.setTrackerId(trackerId);
        device.setName(name);
        device.setPassword(password);
        device.setPhoneNumber(phoneNumber);
        device.setTrackingInterval(trackingInterval);
        device.setIMEI(deviceId);
        device.setTimeZone(timeZoneOffset);

        DeviceBLL.save(context, device);
        CommunicationService.TrackerChangedReceiver.broadcastTrackerChanged(context);
    }

    /**
     * Trata os erros que tornam o estado guardado inválido: a conta (token) não serve mais a este
     * dispositivo ou o rastreador não existe mais no servidor. Retorna true quando agiu.
     */
    public static boolean handleExceptionEnum(Context context, ExceptionEnum exceptionEnum) {
        switch (exceptionEnum) {
            case INVALID_TOKEN:
            case USER_IS_BLOCKED:
            case USER_IS_INACTIVE:
            case LOGIN_ERROR_NOT_ALLOWED_APP:
            case DEVICES_LIMIT_FOR_PLAN_REACHED:
                Log.w("APP: ", "Token de acesso inválido: " + exceptionEnum);
                Auth.invalidateAuthToken(context);
                return true;
            case TRACKER_NOT_FOUND:
                if (DeviceBLL.getTrackerDevice(context) == null) {
                    return false;
                }
                Log.w("APP: ", "Rastreador não encontrado no servidor, removendo");
                DeviceBLL.remove(context);
                CommunicationService.TrackerChangedReceiver.broadcastTrackerChanged(context);
                return true;
            default:
                return false;
        }
    }
}
