package br.com.brirerix.android.welnolia.common.model.enumerations;

/**
 * The order of the constants fixes their ordinal() values. Appending new ones keeps existing
 * ordinals, but inserting or reordering shifts every later one.
 */
public enum EventType {

    /**
     * Eventos de trajeto
     */
    BEGIN_JOURNEY,
    END_JOURNEY,
    BEGIN_VISIT,
    END_VISIT,

    /**
     * Eventos relacionados ao GPS
     */
    ANDROID_LOCATION_MODE_OFF,
    ANDROID_LOCATION_MODE_SENSORS_ONLY,
    ANDROID_LOCATION_MODE_BATTERY_SAVING,
    ANDROID_LOCATION_MODE_HIGH_ACCURACY,
    ANDROID_LOCATION_MODE_OTHER,

    /**
     * Eventos relacionados a alteração em serviço de conectividade
     */
    ANDROID_CONNECTIVITY_CHANGE_NOT_CONNECTED,
    ANDROID_CONNECTIVITY_CHANGE_MOBILE,
    ANDROID_CONNECTIVITY_CHANGE_WIFI,
    ANDROID_CONNECTIVITY_CHANGE_WIMAX,
    ANDROID_CONNECTIVITY_CHANGE_BLUETOOTH,
    ANDROID_CONNECTIVITY_CHANGE_ETHERNET,
    ANDROID_CONNECTIVITY_CHANGE_OTHER,

    /**
     * Eventos relacionados a alteração de estado do equipamento
     */
    ANDROID_ACTION_SHUTDOWN,
    ANDROID_ACTION_BOOT_COMPLETED,
    ANDROID_ACTION_MY_PACKAGE_REPLACED,

    /**
     * Eventos relacionados ao estado do app
     */
    ANDROID_APP_START_TRACKING,
    ANDROID_APP_STOP_TRACKING,
    ANDROID_APP_AUTO_TIME_NOT_SET,
    ANDROID_APP_AUTO_TIMEZONE_NOT_SET
}
