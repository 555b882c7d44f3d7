/*
 * Fetches the device's last known location through the fused location provider and reports one of
 * three outcomes to a caller-supplied listener: a location, no location, or an error. Both
 * requestCurrentLocation overloads check the location permission first, store the listener in a
 * shared field, and then ask for the cached last location asynchronously. The Activity overload
 * ties the callbacks to that Activity's lifecycle, and the other overload delivers them regardless
 * of lifecycle.
 */
package br.com.brirerix.android.welnolia.common.tracker;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import br.com.brirerix.android.welnolia.common.utils.SystemUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class CurrentLocationManager {

    private static final String TAG = "CurrentLocationManager";

    private final Context appContext;
    private FusedLocationProviderClient mFusedLocationClient;
    private CurrentLocationListener currentLocationListener;

    public CurrentLocationManager(Context context) {
        // Holding the application context means the manager keeps no reference to an Activity that
        // was passed in.
        this.appContext = context.getApplicationContext();
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Without the permission, onError is called at once on the caller's thread, and the stored
     * listener is left unchanged.
     */
    public void requestCurrentLocation(Activity context, CurrentLocationListener listener) {
        if (!SystemUtils.isLocationPermissionGranted(appContext)) {
            listener.onError();
            return;
        }

        // The callbacks read this field when they fire, so if a second request is made before the
        // first completes, both results go to the second listener.
        this.currentLocationListener = listener;

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(context, location -> {
                    // getLastLocation can succeed with a null location, and that case is reported
                    // separately from a failure.
                    if (location == null) {
                        currentLocationListener.onNoLocationReceived();
                    } else {
                        currentLocationListener.onCurrentLocationReceived(location);
                    }
                })
                .addOnFailureListener(context, e -> currentLocationListener.onError());

    }

    /**
     * Same flow as the Activity overload, but the callbacks are not bound to any lifecycle.
     */
    public void requestCurrentLocation(CurrentLocationListener listener) {
        if (!SystemUtils.isLocationPermissionGranted(appContext)) {
            listener.onError();
            return;
        }

        this.currentLocationListener = listener;

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location == null) {
                        this.currentLocationListener.onNoLocationReceived();
                    } else {
                        this.currentLocationListener.onCurrentLocationReceived(location);
                    }
                })
                .addOnFailureListener(e -> this.currentLocationListener.onError());
    }


    public interface CurrentLocationListener {

        void onCurrentLocationReceived(Location location);

        void onNoLocationReceived();

        void onError();
    }
}
