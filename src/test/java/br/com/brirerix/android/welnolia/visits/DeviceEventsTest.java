package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class DeviceEventsTest extends AppTestCase {

    @Before
    public void signedInWithTheSyncUnreachable() {
        signIn("EQUIPE-123");
        backend.stop();
    }

    private List<EventType> storedEvents() {
        List<EventType> events = new ArrayList<>();
        for (DeviceLocation row : LocationBLL.getLocationsToSync(app, 100)) {
            events.add(row.getEvent());
        }
        return events;
    }

    private void connectivityChangesTo(Integer type) {
        setNetwork(type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void connectivityChangesAreRecordedOnce() {
        connectivityChangesTo(ConnectivityManager.TYPE_MOBILE);
        connectivityChangesTo(ConnectivityManager.TYPE_MOBILE);
        connectivityChangesTo(ConnectivityManager.TYPE_WIFI);
        connectivityChangesTo(ConnectivityManager.TYPE_ETHERNET);
        connectivityChangesTo(null);

        assertEquals(Arrays.asList(EventType.ANDROID_CONNECTIVITY_CHANGE_MOBILE, EventType.ANDROID_CONNECTIVITY_CHANGE_WIFI,
                EventType.ANDROID_CONNECTIVITY_CHANGE_ETHERNET, EventType.ANDROID_CONNECTIVITY_CHANGE_NOT_CONNECTED), storedEvents());
    }

    @Test
    public void locationModeChangesAreRecordedOnce() {
        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle();
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        locationManager.setLocationEnabled(false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        locationManager.setLocationEnabled(true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();

        assertEquals(Arrays.asList(EventType.ANDROID_LOCATION_MODE_SENSORS_ONLY, EventType.ANDROID_LOCATION_MODE_OFF,
                EventType.ANDROID_LOCATION_MODE_HIGH_ACCURACY), storedEvents());
    }

    @Test
    public void shutdownIsRecordedOnlyWithATracker() {
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertEquals(Arrays.asList(EventType.ANDROID_ACTION_SHUTDOWN), storedEvents());

        DeviceBLL.remove(app);
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWEROFF"));
        connectivityChangesTo(ConnectivityManager.TYPE_WIFI);
        idle();
        assertEquals(1, LocationBLL.getCountLocationsToSync(app));
    }
}
