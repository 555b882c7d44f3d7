/*
 * Static facade that sets up the tracker library; init must run first, because it captures the
 * application context and the preferences object that every other method reads. It prepares
 * workers, the notification channel and logging, registers receivers for connectivity,
 * location-provider and shutdown broadcasts, then stores the configuration and a default
 * UrlConfig. Tracking state lives in LocationMonitorPreferences_, and a shared-preference listener
 * turns any change there into a call to every registered OnTrackingChangeListener with the current
 * tracking flag. startServices launches the foreground service and an immediate sync only when
 * both an auth token and a tracker device are stored.
 */
package br.com.welnolia.common.tracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import br.com.brirerix.android.welnolia.common.configuration.Configuration;
import br.com.brirerix.android.welnolia.common.logging.LogConfigurator;
import br.com.brirerix.android.welnolia.common.service.LocationMonitorPreferences_;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.broadcast.LocationProvidersChangedReceiver;
import br.com.welnolia.common.tracker.broadcast.NetworkStateReceiver;
import br.com.welnolia.common.tracker.broadcast.ShutdownReceiver;
import br.com.welnolia.common.tracker.service.LocationMonitorService;
import br.com.welnolia.common.tracker.tracker.TrackerDevice;
import br.com.welnolia.common.tracker.work.Workers;

import java.util.ArrayList;

public class WelnoliaTracker {

    /**
     * Listeners told about tracking changes; registration skips duplicates, so each listener is
     * called once per change.
     */
    static private ArrayList<OnTrackingChangeListener> onTrackingChangeListeners = new ArrayList<>();
    static private Context applicationContext;
    @SuppressLint("StaticFieldLeak")
    static private LocationMonitorPreferences_ locationMonitorPreferences;

    /**
     * Kept in a static field so the listener stays reachable, since SharedPreferences holds
     * registered listeners only weakly and would otherwise let this lambda be collected.
     */
    @NonNull
    static private SharedPreferences.OnSharedPreferenceChangeListener locationMonitorPreferencesListener = (sharedPreferences, key) -> notifyObservers();

    public static void init(@NonNull Context context, Config configuration) {
        // Only the application context is kept, so the static field never holds an activity.
        applicationContext = context.getApplicationContext();

        Workers.init(applicationContext);
        LocationMonitorService.createNotificationChannel(applicationContext);

        LogConfigurator.getInstance().configure(applicationContext);

        locationMonitorPreferences = new LocationMonitorPreferences_(applicationContext);
        locationMonitorPreferences.getSharedPreferences().registerOnSharedPreferenceChangeListener(locationMonitorPreferencesListener);

        applicationContext.registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        applicationContext.registerReceiver(new LocationProvidersChangedReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        IntentFilter shutdownFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        // Besides the standard shutdown action, the filter also accepts two extra power-off
        // actions so the shutdown receiver still runs when those are sent.
        shutdownFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        shutdownFilter.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF");
        applicationContext.registerReceiver(new ShutdownReceiver(), shutdownFilter);

        // URLs are reset to the defaults on every init, so a custom UrlConfig must be passed to
        // configUrls after init to take effect.
        WelnoliaTracker.config(configuration);
        WelnoliaTracker.configUrls(new UrlConfig());

    }

    private static void config(Config configuration) {
        Configuration.setConfig(configuration);
    }

    public static void configUrls(UrlConfig urlConfig) {
        Configuration.setUrlConfig(urlConfig);
    }

    public static void startServices() {
        startServices(applicationContext);
    }

    public static void startTracking() {
        LocationMonitorService.startTracking(applicationContext);
    }

    public static void stopTracking() {
        LocationMonitorService.stopTracking(applicationContext);
    }

    private static void startServices(Context context) {
        // Example: with a token stored but no tracker device, the flag is false and neither the
        // service nor the sync starts.
        boolean startServices = hasValidAuthToken(context) && hasValidTrackerDevice(context);

        if (startServices) {
            LocationMonitorService.startForeground(applicationContext);
            Workers.scheduleSyncLocationsNow();
        }
    }

    private static boolean hasValidAuthToken(Context context) {
        return Auth.getAuthToken(context) != null;
    }

    private static boolean hasValidTrackerDevice(Context context) {
        return TrackerDevice.getTrackerDevice(context) != null;
    }

    public static boolean isTracking() {
        // Reads the persisted flag through locationMonitorPreferences, which is null until init
        // runs, so init must be called first.
        return locationMonitorPreferences.tracking().get();
    }

    public static void syncNow() {
        Workers.scheduleSyncLocationsNow();
    }

    public static void registerOnTrackingChangeListener(OnTrackingChangeListener listener) {
        // contains compares with equals, so a listener registered twice stays in the list once and
        // is notified once.
        if (!onTrackingChangeListeners.contains(listener)) {
            onTrackingChangeListeners.add(listener);
        }
    }

    public static void unregisterOnTrackingChangeListener(OnTrackingChangeListener listener) {
        onTrackingChangeListeners.remove(listener);
    }

    private static void notifyObservers() {
        // Read once before the loop, so every listener receives the same value for a given change.
        final boolean isTracking = isTracking();
        for (OnTrackingChangeListener listener : onTrackingChangeListeners) {
            listener.OnTrackingChanged(isTracking);
        }
    }

    public interface OnTrackingChangeListener {
        void OnTrackingChanged(boolean isTracking);
    }
}
