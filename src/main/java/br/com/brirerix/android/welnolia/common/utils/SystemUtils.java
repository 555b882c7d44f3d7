/*
 * Static helpers that query the device: an identifier, the model name, the app version, location
 * permission and settings, and airplane mode. getDeviceId first asks Imei for a stored value;
 * otherwise it works out a value through a chain of fallbacks and passes it to Imei.save.
 */
package br.com.brirerix.android.welnolia.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.UUID;

public class SystemUtils {

    /**
     * Identificador do dispositivo, guardado no arquivo IMEI na primeira leitura: o IMEI quando a
     * permissão de telefonia o permite (abaixo da API 29), senão o ANDROID_ID ou um UUID.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // A non-null value from Imei.get is returned as is, skipping every fallback below.
        String deviceId = Imei.get(context);
        if (deviceId != null) {
            return deviceId;
        }

        // The telephony id is read only below API 29 and only when READ_PHONE_STATE is granted;
        // otherwise the method falls through to ANDROID_ID.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager == null ? null : telephonyManager.getDeviceId();
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (deviceId == null) {
            // Last resort: a random UUID, which is handed to Imei.save just below like the other
            // results.
            deviceId = UUID.randomUUID().toString();
        }

        Imei.save(context, deviceId);
        return deviceId;
    }

    public static String getDeviceModel() {
        // Avoids repeating the maker: model "Maker M1" with manufacturer "Maker" returns "Maker
        // M1", and model "M1" also returns "Maker M1".
        if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Versão atual do app (versionName), ou null quando o pacote não é encontrado.
     */
    public static String getApp(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        return LocationManagerCompat.isLocationEnabled(getLocationManager(context));
    }

    /**
     * Para log: o modo de localização abaixo da API 28, senão os provedores habilitados.
     */
    public static String getLocationModeOrEnabledProviderForDebug(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            // -1 is returned when the setting is missing, so the log then shows "locationMode:
            // -1".
            return "locationMode: " + Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, -1);
        }
        return "enabledProviders: " + getLocationManager(context).getProviders(true);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting counts as 0, so airplane mode is then reported as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
