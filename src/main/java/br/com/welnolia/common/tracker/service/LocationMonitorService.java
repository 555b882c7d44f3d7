/*
 * Runs a foreground service that registers for fused location updates and passes each fix to
 * LocationReceiver, which stores it for the registered tracker device. Commands arrive as intents:
 * the static helpers send a start or stop action, and an intent with no action restores the state
 * saved in the preferences tracking flag. startTracking and stopTracking keep
 * requestedLocationUpdates and that flag in step, and each records a start or stop event for the
 * device. Two local broadcast receivers registered in onCreate stop tracking on an authorization
 * error and apply the device's new interval, or stop, when the tracker changes.
 */
package br.com.welnolia.common.tracker.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.androidannotations.annotations.EService;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.common.service.LocationMonitorPreferences_;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.welnolia.common.tracker.R;
import br.com.welnolia.common.tracker.auth.AuthorizationErrorReceiver;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

@EService
public class LocationMonitorService extends Service {

    /**
     * Used both when creating the channel and when building the foreground notification, so the
     * two must match; on Android 8 and later the channel has to exist before the notification is
     * posted.
     */
    private static final String CHANNEL_ID = "MTK-TRACKER";

    /**
     * Compile-time switch that gates the startForeground call in onCreate and the stopForeground
     * call in onDestroy.
     */
    public static final boolean FOREGROUND = true;

    protected LocationMonitorPreferences_ preferences = null;
    // Manages Notifications from within the Service.
    protected NotificationManager notificationManager = null;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Interval in seconds: 120 until a tracker device's interval replaces it;
     * requestLocationUpdates converts it to milliseconds.
     */
    private Integer trackingInterval = 2 * 60; // 2 minutos
    /**
     * True only while locationCallback is registered with the fused client, so updates are never
     * requested twice or removed when absent.
     */
    private boolean requestedLocationUpdates = false;

    private static final String STOP_TRACKING = "stopTracking";
    private static final String START_TRACKING = "startTracking";

    private LocationReceiver locationReceiver;
    private LocationCallback locationCallback;

    private final AuthorizationErrorReceiver authorizationErrorReceiver = new AuthorizationErrorReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i("SERVICE", "Erro de autorização: interrompendo o rastreamento e exibindo o login...");
            // Calls the instance stopTracking directly, since this receiver runs inside the
            // service.
            stopTracking();
        }
    };

    private final CommunicationService.TrackerChangedReceiver trackerChangedReceiver = new CommunicationService.TrackerChangedReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.i("SERVICE", "rastreador foi alterado, configurando rastreamento");
            // Reads the device again on each broadcast, so the newest registration decides whether
            // tracking continues.
            final var trackerDevice = DeviceBLL.getTrackerDevice(LocationMonitorService.this);
            if (trackerDevice == null) {
                Log.w("SERVICE", "Parando serviço, rastreador não cadastrado");
                // Stops through the static helper, which sends a STOP_TRACKING intent that comes
                // back through onStartCommand, instead of calling the instance method.
                stopTracking(context);
            }
            else
                setInterval(trackerDevice.getTrackingInterval());
        }
    };

    /**
     * Goes through startForegroundService so the command reaches the service even when it is not
     * running; onCreate then calls startForeground, as these calls require.
     */
    public static void stopTracking(final Context context) {
        ContextCompat.startForegroundService(context, LocationMonitorService_.intent(context).action(STOP_TRACKING).get());
    }

    public static void startTracking(final Context context) {
        ContextCompat.startForegroundService(context, LocationMonitorService_.intent(context).action(START_TRACKING).get());
    }

    /**
     * Sends an intent with no action, so onStartCommand restores whatever the saved tracking flag
     * says.
     */
    public static void startForeground(final Context context) {
        ContextCompat.startForegroundService(context, LocationMonitorService_.intent(context).get());
    }

    /**
     * Leaves the default interval in place and stops the service when no tracker device is
     * registered.
     */
    protected void initialize() {
        Log.i("SERVICE", "Inicializando serviço de monitoramento.");
        final var trackerDevice = DeviceBLL.getTrackerDevice(this);
        if (trackerDevice == null) {
            Log.w("SERVICE", "Parando serviço, rastreador não cadastrado");
            stopSelf();
        }
        else
            this.trackingInterval = trackerDevice.getTrackingInterval();
    }

    @Override
    public int onStartCommand(@Nullable final Intent intent, final int flags, final int startId) {
        final var trackerDevice = DeviceBLL.getTrackerDevice(this);
        // -1 is only a log value meaning no device is registered.
        final var trackerId = trackerDevice != null ? trackerDevice.getTrackerId() : -1L;
        final var locationEnabled = SystemUtils.isLocationEnabled(this);
        final var locationModeOrProvider = SystemUtils.getLocationModeOrEnabledProviderForDebug(this);
        final var airplaneModeOn = SystemUtils.isAirplaneModeOn(this);

        Log.d("SERVICE", "LocationMonitorService - onStartCommand - startId: " + startId + "; intent: " + intent);
        Log.i("SERVICE", "LocationMonitorService - trackerId:" + trackerId);
        Log.i("SERVICE", "LocationMonitorService - locationEnabled: " + locationEnabled + " - locationModeOrProvider: " + locationModeOrProvider + " - airplaneModeOn: " + airplaneModeOn);

        // A null intent happens when the system restarts this sticky service, so both that case
        // and a missing action fall back to the persisted flag.
        if ((intent == null ? null : intent.getAction()) == null) {
            Log.i("SERVICE", "LocationMonitorService - configuração atual monitoramento: " + (preferences.tracking().get() ? "monitorando" : "desativado"));
            if (preferences.tracking().get())
                startTracking();
            else
                stopTracking();
        } else {
            Log.i("SERVICE", "LocationMonitorService - action: " + intent.getAction());
            // Any other action string is ignored.
            if (START_TRACKING.equals(intent.getAction()))
                startTracking();
            else if (STOP_TRACKING.equals(intent.getAction()))
                stopTracking();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads
        // back to the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("SERVICE", "LocationMonitorService - onCreate");

        // The receiver and the callback are built once per service instance, so
        // removeLocationUpdates can unregister the same callback object later.
        this.locationReceiver = new LocationReceiver(this);
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // One result can hold several fixes; each one is passed on in order.
                for (Location location : locationResult.getLocations()) {
                    locationReceiver.onReceiveLocation(location);
                }
            }
        };

        this.authorizationErrorReceiver.registerLocalBroadcast(this);
        this.trackerChangedReceiver.registerLocalBroadcast(this);

        // A type of 0 is passed on API 29 to 33; the location type is set only from API 34
        // (UPSIDE_DOWN_CAKE).
        int foregroundType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            foregroundType = ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;

        if (FOREGROUND) {
            // The three-argument startForeground exists only from API 29, so older devices use the
            // two-argument form. Id 1 identifies the ongoing notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                startForeground(1, buildForegroundNotification(), foregroundType);
            else
                startForeground(1, buildForegroundNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("SERVICE", "LocationMonitorService - onDestroy");

        // Balances the registrations made in onCreate.
        this.authorizationErrorReceiver.unregisterLocalBroadcast(this);
        this.trackerChangedReceiver.unregisterLocalBroadcast(this);

        if (FOREGROUND)
            stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only through start
        // intents.
        return null;
    }

    private void startTracking() {
        // If the location permission is missing, nothing happens: no updates, no flag change and
        // no event, and the service keeps running.
        if (!requestedLocationUpdates && SystemUtils.isLocationPermissionGranted(this)) {
            Log.i("SERVICE", "startTracking");
            requestLocationUpdates();
            requestedLocationUpdates = true;
            // Saves the flag so a restart with no action resumes tracking.
            this.preferences.edit().tracking().put(true).apply();
            var trackerDevice = DeviceBLL.getTrackerDevice(this);
            if (trackerDevice != null)
                LocationBLL.insertEventForDevice(this, trackerDevice, EventType.ANDROID_APP_START_TRACKING, null);
        }
    }

    private void stopTracking() {
        if (requestedLocationUpdates) {
            Log.d("SERVICE", "stopTracking");
            removeLocationUpdates();
            requestedLocationUpdates = false;
            this.preferences.edit().tracking().put(false).apply();
            var trackerDevice = DeviceBLL.getTrackerDevice(this);
            if (trackerDevice != null)
                LocationBLL.insertEventForDevice(this, trackerDevice, EventType.ANDROID_APP_STOP_TRACKING, null);
        }

        // Runs even when tracking was already off, so a stop command always ends the service.
        stopSelf();
    }

    /**
     * When tracking is not active, the value is only stored and takes effect on the next
     * requestLocationUpdates.
     */
    private void setInterval(int trackingInterval) {
        Log.i("SERVICE", "setInterval " + trackingInterval);
        this.trackingInterval = trackingInterval;
        if (requestedLocationUpdates && SystemUtils.isLocationPermissionGranted(this)) {
            // Updates are removed and requested again so the new interval takes effect.
            removeLocationUpdates();
            requestLocationUpdates();
        }
    }

    //Location Request settings
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        final int MILLISECONDS_PER_SECOND = 1000;
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Example: 120 s gives an interval of 120000 ms and a fastest interval of 60000 ms. The
        // halving uses integer division, so 5 s gives a fastest interval of 2000 ms.
        locationRequest.setInterval(trackingInterval * MILLISECONDS_PER_SECOND);
        locationRequest.setFastestInterval((trackingInterval / 2) * MILLISECONDS_PER_SECOND);
        // Callbacks are delivered on the main looper, so storing each fix in LocationReceiver runs
        // on the main thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    private void removeLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Builds and returns the notification for the foreground service.
     */
    private Notification buildForegroundNotification() {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL_ID);

        final var applicationName = getApplicationName();

        b.setOngoing(true)          // For not get removed.
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(getString(R.string.mtk_tracker_notification_title, applicationName))
                .setContentText(getString(R.string.mtk_tracker_notification_text))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_tracking);

        return b.build();
    }

    //Get the name of the application
    public String getApplicationName() {
        ApplicationInfo applicationInfo = this.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label is not a resource, and the literal label is then used.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : this.getString(stringId);
    }

    public static void createNotificationChannel(final Context context) {
        // Notification channels exist only from Android 8 (O), so older versions need nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        CharSequence name = context.getString(R.string.mtk_tracker_notification_channel_name);
        String description = context.getString(R.string.mtk_tracker_notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(mChannel);
    }

}
