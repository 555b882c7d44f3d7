package br.com.welnolia.common.tracker.bll;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.util.Base64;

import androidx.annotation.Nullable;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.welnolia.common.tracker.work.Workers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Static methods only; the private constructor prevents instances.
 */
public final class LocationBLL {
    private LocationBLL() {
    }

    public static List<DeviceLocation> getLocationsToSync(Context context, int limit) {
        return new LocationDAL().getLocationsToSync(context, limit);
    }

    /**
     * Deleta as locations informadas.
     *
     * @param context   Define o contexto da chamada ao método.
     * @param locations Lista de localizações a serem excluídas.
     * @return Número de localizações excluídas.
     */
    public static int deleteSynchronizedLocations(Context context, List<DeviceLocation> locations) {
        // The change broadcast is sent after the delete, so listeners that re-read the queue see
        // the rows already gone.
        int affectedRows = new LocationDAL().deleteSynchronizedLocations(context, locations);
        LocationsChangedReceiver.broadcastLocationsChanged(context);
        return affectedRows;
    }

    /**
     * Trims the unsynced queue to at most limitLocations rows and returns how many were removed, 0
     * when already within the limit.
     */
    public static int limitNumberOfLocations(Context context, int limitLocations) {
        return new LocationDAL().limitNumberOfLocations(context, limitLocations);
    }

    /**
     * Salva uma localização, enfileirando-a e salvando-a como a última.
     *
     * @param context         Define o contexto da chamada ao método.
     * @param device          O dispositivo
     * @param newLocation     A localização a ser salva.
     */
    public static void insertLocationForDevice(Context context, Device device, Location newLocation) {
        // The device is only checked for null; none of its fields go into the saved location.
        if (device == null) {
            throw new IllegalArgumentException("device == null");
        }

        Date timeStamp = new Date(newLocation.getTime());
        double lat = newLocation.getLatitude();
        double lng = newLocation.getLongitude();
        // Location speed is in metres per second; times 3.6 gives km/h, e.g. 10 m/s becomes 36
        // km/h.
        float speedInKilometersPerHour = 3.6F * newLocation.getSpeed();
        float accuracy = newLocation.getAccuracy();
        // Null when the battery level cannot be read.
        Byte batteryPct = getBatteryLevel(context);
        // No accuracy filter here, unlike events: the point is stored with its coordinates
        // whatever its accuracy.
        insertLocation(context, createDeviceLocation(timeStamp, lat, lng, speedInKilometersPerHour, accuracy, batteryPct, null, null));
    }

    //Lista contendo os eventos que devem ser verificados. Pode ser definidos vários
    private static boolean isNetworkEvent(EventType event) {
        switch (event) {
            case ANDROID_CONNECTIVITY_CHANGE_MOBILE:
            case ANDROID_CONNECTIVITY_CHANGE_WIFI:
            case ANDROID_CONNECTIVITY_CHANGE_WIMAX:
            case ANDROID_CONNECTIVITY_CHANGE_BLUETOOTH:
            case ANDROID_CONNECTIVITY_CHANGE_OTHER:
            case ANDROID_CONNECTIVITY_CHANGE_ETHERNET:
            case ANDROID_CONNECTIVITY_CHANGE_NOT_CONNECTED:
                return true;
            default:
                return false;
        }
    }


    private static boolean isLocationModeEvent(EventType event) {
        switch (event) {
            case ANDROID_LOCATION_MODE_BATTERY_SAVING:
            case ANDROID_LOCATION_MODE_OFF:
            case ANDROID_LOCATION_MODE_SENSORS_ONLY:
            case ANDROID_LOCATION_MODE_HIGH_ACCURACY:
            case ANDROID_LOCATION_MODE_OTHER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true when the event repeats the last recorded network state or location-mode state.
     * The two kinds are tracked under separate keys; other event types are never ignored. When an
     * event is not ignored, its state is saved here, before the location is inserted.
     */
    private static boolean ignoreEvent(Context context, EventType event) {
        SharedPreferences preferences = getSharedPreferences(context);

        if (isNetworkEvent(event)) {
            String lastNetworkState = preferences.getString("NETWORK_STATE", null);

            // A missing previous state means this is the first event of its kind, so it is always
            // recorded.
            if (lastNetworkState != null && event.toString().equals(lastNetworkState)) {
                return true;
            } else {
                // commit writes synchronously, so an event arriving right after already sees this
                // state.
                preferences.edit().putString("NETWORK_STATE", event.toString()).commit();
            }
        }

        if (isLocationModeEvent(event)) {
            String lastLocationModeState = preferences.getString("LOCATION_MODE_STATE", null);

            if (lastLocationModeState != null && event.toString().equals(lastLocationModeState)) {
                return true;
            } else {
                preferences.edit().putString("LOCATION_MODE_STATE", event.toString()).commit();
            }
        }

        return false;
    }

    /**
     * Salva uma localização do tipo evento no sistema, enfileirando-a.
     * O último ponto é atualizado apenas se acurácia não é nula e latitude e longitude têm valores.
     *
     * @param context          Define o contexto da chamada ao método.
     * @param device           O dispositivo
     * @param event            Tipo do evento a ser registrado
     * @param eventDescription Descrição opcional do evento
     * @param newLocation      A localização a ser salva.
     */
    public static void insertEventForDevice(Context context,
                                            Device device,
                                            EventType event,
                                            String eventDescription,
                                            Location newLocation) {
        if (device == null) {
            throw new IllegalArgumentException("device == null");
        }

        // Checked before anything is built, so a repeated state creates no row at all.
        if (ignoreEvent(context, event)) {
            return;
        }

        Date timeStamp = new Date(newLocation.getTime());
        double lat = newLocation.getLatitude();
        double lng = newLocation.getLongitude();
        float speedInKilometersPerHour = 3.6F * newLocation.getSpeed();
        float accuracy = newLocation.getAccuracy();
        Byte batteryPct = getBatteryLevel(context);
        // Points worse than 500 m keep the event and its accuracy but get 0,0 coordinates, which
        // also stops them from replacing the last location.
        if (accuracy > 500) {
            Log.i("SERVICE", "Ponto sem a precisão necessária recebido: precisão - " + accuracy);
            lat = 0d;
            lng = 0d;
        }
        insertLocation(context, createDeviceLocation(timeStamp, lat, lng, speedInKilometersPerHour, accuracy, batteryPct, event, eventDescription));
    }

    /**
     * Salva uma localização do tipo evento no sistema, enfileirando-a.
     *
     * @param context          Define o contexto da chamada ao método.
     * @param device           O dispositivo
     * @param event            Tipo do evento a ser registrado
     * @param eventDescription Descrição opcional do evento
     */
    public static void insertEventForDevice(Context context,
                                            Device device,
                                            EventType event,
                                            String eventDescription) {
        if (device == null) {
            throw new IllegalArgumentException("device == null");
        }

        if (ignoreEvent(context, event)) {
            return;
        }

        // Without a Location the event uses the current time, 0,0 coordinates and null accuracy,
        // so it never becomes the last location.
        Date timeStamp = new Date();
        double latitude = 0;
        double longitude = 0;
        float speed = 0;

        Byte battery = getBatteryLevel(context);
        insertLocation(context, createDeviceLocation(timeStamp, latitude, longitude, speed, null, battery, event, eventDescription));
    }

    /**
     * Reads the sticky battery broadcast; a null receiver only returns the current value and
     * registers nothing. -1 means the extra was missing.
     */
    private static Byte getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level == -1 || scale == -1) {
            //Não foi possível ler o nível da bateria
            return null;
        }

        // Percentage with integer division, which truncates, e.g. level 199 of scale 200 gives 99.
        return (byte) (level * 100 / scale);
    }


    /**
     * Obtém a última localização para o dispositivo.
     *
     * @param context Define o contexto da chamada ao método.
     * @param device  O dispositivo
     * @return Localização obtida ou nulo.
     */
    public static DeviceLocation getLastLocationForDevice(Context context, Device device) {
        // Only a null check; the stored last location is a single shared value, not kept per
        // device.
        if (device == null) {
            return null;
        }

        SharedPreferences preferences = getSharedPreferences(context);
        // Null when nothing was saved yet or the stored value could not be decoded.
        return getLastLocation(preferences);
    }


    /**
     * Obtém a quantidade de localizações ainda não sincronizadas.
     *
     * @param context Define o contexto da chamada ao método.
     * @return Quantidade de localizações.
     */
    public static int getCountLocationsToSync(Context context) {
        return new LocationDAL().getCountLocationsToSync(context);
    }

    /**
     * Insere a Localização e envia para sincronizar.
     *
     * @param context  Define o contexto da chamada ao método.
     * @param location A posição.
     */
    private static void insertLocation(Context context, DeviceLocation location) {
        SharedPreferences preferences = getSharedPreferences(context);

        // Exactly 0,0 is treated as no position: such rows are still queued but never become the
        // last location.
        if (!(location.getLatitude() == 0 && location.getLongitude() == 0)) {
            putLastLocation(location, preferences);
        }

        // The insert sets the generated id on location before listeners are notified and a sync is
        // requested.
        new LocationDAL().insertLocation(context, location);
        LocationsChangedReceiver.broadcastLocationsChanged(context);
        // Every insert asks for an immediate sync.
        Workers.scheduleSyncLocationsNow();
    }

    /**
     * Atualiza a última localização.
     *
     * @param location    A localização.
     * @param preferences Não pode ser nulo.
     */
    private static void putLastLocation(DeviceLocation location, SharedPreferences preferences) {
        // On a failed commit only a warning is logged, and the previously saved last location
        // stays.
        boolean commit = preferences.edit().putString("lastLocation", ObjectSerializerHelper.objectToString(location)).commit();
        if (!commit) {
            Log.w("SERVICE", "SharedPreferences.edit().putString(lastLocation).commit() failed");
        }
    }

    /**
     * Obtém a última localização, deserializando-a.
     *
     * @param preferences Não pode ser nulo.
     * @return A localização ou null.
     */
    private static DeviceLocation getLastLocation(SharedPreferences preferences) {
        String preferencesString = preferences.getString("lastLocation", null);

        if (preferencesString == null) return null;

        try {
            // stringToObject already returns null on decode errors; this catch covers a stored
            // object of another type.
            return (DeviceLocation) ObjectSerializerHelper.stringToObject(preferencesString);
        } catch (ClassCastException ex) {
            Log.w("SERVICE", "(DeviceLocation) ObjectSerializerHelper.stringToObject(preferencesString)", ex);
            return null;
        }
    }

    /**
     * Cria uma nova posição.
     *
     * @param timeStamp         Hora.
     * @param lat               Latitude.
     * @param lng               Longitude.
     * @param speedInKilometers Velocidade em Kilometros/Hora.
     * @param accuracy          Precisão em Metros.
     * @param battery           Nível da bateria.
     * @return A nova posição.
     */
    private static DeviceLocation createDeviceLocation(final Date timeStamp,
                                                       final double lat,
                                                       final double lng,
                                                       final float speedInKilometers,
                                                       final Float accuracy,
                                                       final Byte battery,
                                                       final EventType event,
                                                       final String eventDescription) {
        DeviceLocation result = new DeviceLocation();
        result.setCollectedTime(timeStamp);
        result.setLatitude(lat);
        result.setLongitude(lng);
        result.setSpeed(speedInKilometers);
        result.setAccuracy(accuracy);
        result.setBattery(battery);
        if (event != null) {
            result.setEvent(event);
            result.setEventDescription(eventDescription);
        }

        return result;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // All state of this class lives in this one private file, under the keys lastLocation,
        // NETWORK_STATE and LOCATION_MODE_STATE.
        return context.getSharedPreferences("LocationBLL", Context.MODE_PRIVATE);
    }


    /**
     * Utilitário de serialização de objetos em String Base64.
     */
    private static class ObjectSerializerHelper {
        /**
         * Java serialization wrapped in Base64 so it fits in a preferences string; returns null on
         * an IO error.
         */
        @Nullable
        static String objectToString(Serializable obj) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream so = new ObjectOutputStream(bo);
                so.writeObject(obj);
                so.close();
                // Base64.DEFAULT wraps lines; stringToObject decodes with the same flag.
                return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Nullable
        static Serializable stringToObject(String s) {
            byte[] b = Base64.decode(s, Base64.DEFAULT);
            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            try {
                ObjectInputStream si = new ObjectInputStream(bi);
                return (Serializable) si.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException ex) {
                ex.printStackTrace();
                return null;
            }
        }
    }
}
