package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.work.WorkInfo;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;

import backend.StubBackend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationSyncTest extends AppTestCase {

    private Device device;

    @Before
    public void signedInOffline() {
        signIn("EQUIPE-123");
        device = DeviceBLL.getTrackerDevice(app);
        setNetwork(null);
    }

    private static Location position(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setSpeed(10);
        location.setAccuracy(5);
        return location;
    }

    @Test
    public void queuedRowsReachTheLocationServicesOnceOnline() throws Exception {
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class).setup().get();
        LocationBLL.insertLocationForDevice(app, device, position(-23.5, -46.6, 1_700_000_000_000L));
        LocationBLL.insertEventForDevice(app, device, EventType.BEGIN_VISIT, "Cliente A", position(-23.6, -46.7, 1_700_000_060_000L));
        LocationBLL.insertLocationForDevice(app, device, position(-23.7, -46.8, 1_700_000_120_000L));
        idle();
        assertEquals(3, LocationBLL.getCountLocationsToSync(app));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> LocationBLL.getCountLocationsToSync(app) == 0);

        List<StubBackend.Position> received = backend.positions(device.getTrackerId());
        assertEquals(3, received.size());
        assertEquals(-23.5, received.get(0).latitude, 1e-9);
        assertEquals(-46.6, received.get(0).longitude, 1e-9);
        assertEquals(1_700_000_000_000L, received.get(0).collectedTime.getTime());
        assertEquals(36f, received.get(0).speed, 1e-3);
        assertNull(received.get(0).event);
        assertEquals("BEGIN_VISIT", received.get(1).event);
        assertEquals("Cliente A", received.get(1).eventDescription);
        assertEquals(-46.8, received.get(2).longitude, 1e-9);
        TextView syncStatus = main.findViewById(R.id.location_sync_status);
        assertEquals(app.getString(R.string.locations_to_synchronize, 0), syncStatus.getText().toString());
    }

    @Test
    public void serverErrorKeepsTheRowsForTheNextRun() throws Exception {
        LocationBLL.insertLocationForDevice(app, device, position(-23.5, -46.6, 1_700_000_000_000L));
        backend.setFailing(true);

        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> syncWork().getRunAttemptCount() > 0 && syncWork().getState() == WorkInfo.State.ENQUEUED);

        assertEquals(1, LocationBLL.getCountLocationsToSync(app));
        assertEquals(0, backend.positions(device.getTrackerId()).size());
    }

    @Test
    public void queueLimitDropsTheOldestFirst() {
        LocationBLL.insertLocationForDevice(app, device, position(-23.3, -46.3, 1_700_000_300_000L));
        LocationBLL.insertLocationForDevice(app, device, position(-23.1, -46.1, 1_700_000_100_000L));
        LocationBLL.insertLocationForDevice(app, device, position(-23.2, -46.2, 1_700_000_200_000L));

        assertEquals(1, LocationBLL.limitNumberOfLocations(app, 2));

        List<DeviceLocation> kept = LocationBLL.getLocationsToSync(app, 10);
        assertEquals(2, kept.size());
        assertEquals(1_700_000_200_000L, kept.get(0).getCollectedTime().getTime());
        assertEquals(1_700_000_300_000L, kept.get(1).getCollectedTime().getTime());
    }
}
