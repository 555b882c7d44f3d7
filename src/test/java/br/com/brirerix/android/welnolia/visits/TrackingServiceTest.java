/*
 * Checks the location monitoring service behind WelnoliaTracker while signed in and offline. Tests
 * start or stop tracking through WelnoliaTracker and run the started services. They feed fixes
 * through the shadow location manager and then inspect the rows queued for sync, the tracking flag
 * in LocationMonitorPreferences_, the registered location listeners, and whether the service is
 * still running. The persisted flag is what startServices resumes from when no tracking request is
 * made.
 */
package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.common.service.LocationMonitorPreferences_;
import br.com.welnolia.common.tracker.WelnoliaTracker;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;
import br.com.welnolia.common.tracker.service.CommunicationService;
import br.com.welnolia.common.tracker.service.LocationMonitorService_;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class TrackingServiceTest extends AppTestCase {

    /**
     * Shadow of the application's location manager, taken after sign-in in the setup method.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void signedInOffline() {
        signIn("EQUIPE-123");
        setNetwork(null);
        locationManager = shadowOf(app.getSystemService(LocationManager.class));
    }

    /**
     * Each fix gets accuracy 8 and the current elapsed-realtime stamp, and idle lets the listener
     * handle it before the next step.
     */
    private void feed(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setAccuracy(8);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager.simulateLocation(location);
        idle();
    }

    private boolean trackingFlag() {
        return new LocationMonitorPreferences_(app).tracking().get();
    }

    @Test
    public void trackingQueuesEachPositionUntilStopped() {
        WelnoliaTracker.startTracking();
        runStartedServices();

        // The foreground notification title must be the notification string formatted with the app
        // name.
        Notification notification = shadowOf(runningService(LocationMonitorService_.class)).getLastForegroundNotification();
        assertEquals(app.getString(R.string.mtk_tracker_notification_title, app.getString(R.string.app_name)),
                shadowOf(notification).getContentTitle().toString());
        assertTrue(trackingFlag());
        assertTrue(WelnoliaTracker.isTracking());

        long now = System.currentTimeMillis();
        feed(-23.55, -46.63, now);
        // The main looper is advanced sixty seconds between the fixes, and the second fix is dated
        // a minute later. The queue is expected to hold the start event plus both fixes, three
        // rows in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        feed(-23.56, -46.64, now + 60_000);

        List<DeviceLocation> rows = LocationBLL.getLocationsToSync(app, 10);
        assertEquals(3, rows.size());
        assertEquals(EventType.ANDROID_APP_START_TRACKING, rows.get(0).getEvent());
        assertEquals(-23.55, rows.get(1).getLatitude(), 1e-9);
        assertEquals(-46.64, rows.get(2).getLongitude(), 1e-9);
        // getBattery returns a Byte, so the expected value is boxed the same way for equals.
        assertEquals(Byte.valueOf((byte) 80), rows.get(2).getBattery());

        // Stopping adds the stop event as a fourth row, clears the flag, unregisters every
        // listener and ends the service.
        WelnoliaTracker.stopTracking();
        runStartedServices();

        rows = LocationBLL.getLocationsToSync(app, 10);
        assertEquals(4, rows.size());
        assertTrue(rows.stream().anyMatch(row -> row.getEvent() == EventType.ANDROID_APP_STOP_TRACKING));
        assertFalse(trackingFlag());
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertNull(runningService(LocationMonitorService_.class));
    }

    @Test
    public void withoutPermissionNothingIsRequested() {
        // Without fine location, the service must register no listener, keep the flag off and
        // queue not even a start event.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelnoliaTracker.startTracking();
        runStartedServices();

        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertFalse(trackingFlag());
        assertEquals(0, LocationBLL.getCountLocationsToSync(app));
    }

    @Test
    public void withoutTrackerTheServiceStops() {
        // With no stored tracker device, the started service must not stay running.
        DeviceBLL.remove(app);
        WelnoliaTracker.startTracking();
        runStartedServices();

        assertNull(runningService(LocationMonitorService_.class));
    }

    @Test
    public void startWithoutActionResumesThePersistedTracking() {
        // With the flag persisted first, startServices, which requests no tracking, must resume
        // it: listeners are registered, and a start event is the first queued row.
        new LocationMonitorPreferences_(app).edit().tracking().put(true).apply();

        WelnoliaTracker.startServices();
        runStartedServices();

        assertFalse(locationManager.getLocationUpdateListeners().isEmpty());
        assertEquals(EventType.ANDROID_APP_START_TRACKING, LocationBLL.getLocationsToSync(app, 10).get(0).getEvent());
    }

    @Test
    public void trackerRemovedOnTheServerStopsTracking() {
        WelnoliaTracker.startTracking();
        runStartedServices();

        // A sync that finds the tracker gone deletes the local device, and that must also stop the
        // service and clear the flag.
        backend.removeTracker(DeviceBLL.getTrackerDevice(app).getTrackerId());
        CommunicationService.syncDownTrackerInfo(app);
        runStartedServices();

        assertNull(DeviceBLL.getTrackerDevice(app));
        assertNull(runningService(LocationMonitorService_.class));
        assertFalse(trackingFlag());
    }
}
