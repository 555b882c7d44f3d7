/*
 * Calls the tracker library directly rather than through the screens. Before each test, two
 * local-broadcast receivers append every result they get to syncResults and loginResults, so a
 * test can check the results and their order after its calls. tokenOnlyLogin performs a ticket
 * login that leaves an account but no tracker device. Registering, restoring and syncing the
 * tracker go through CommunicationService, and each call is followed by runStartedServices, so the
 * backend call finishes before the asserts.
 */
package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;
import br.com.brirerix.android.welnolia.common.service.LocationMonitorPreferences_;
import br.com.brirerix.android.welnolia.visits.ui.ActivityInitialize_;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;
import br.com.welnolia.common.tracker.WelnoliaTracker;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.auth.AuthorizationService;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;
import br.com.welnolia.common.tracker.service.CommunicationService;
import br.com.welnolia.common.tracker.service.LocationMonitorService_;

import backend.StubBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TrackerLibraryTest extends AppTestCase {

    /**
     * Filled only by the receivers registered in listenToTheResults; JUnit creates a new test
     * instance for each test, so the lists start empty.
     */
    private final List<ExceptionEnum> syncResults = new ArrayList<>();
    private final List<ExceptionEnum> loginResults = new ArrayList<>();

    @Before
    public void listenToTheResults() {
        // Each anonymous receiver reads the result from the broadcast intent with the base class's
        // getResult.
        new CommunicationService.TrackerSyncReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncResults.add(getResult(intent));
            }
        }.registerLocalBroadcast(app);
        new AuthorizationService.LoginResultReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginResults.add(getResult(intent));
            }
        }.registerLocalBroadcast(app);
    }

    private void tokenOnlyLogin(String ticket) {
        // With the flag passed as true, tokenOnlyLoginStoresTheTokenAndReportsTheResult checks
        // that an account exists afterwards but no tracker device is stored.
        AuthorizationService.ticketLogin(app, ticket, BuildConfig.LOGIN_APP_ID, true);
        runStartedServices();
    }

    @Test
    public void tokenOnlyLoginStoresTheTokenAndReportsTheResult() {
        // A rejected ticket records LOGIN_ERROR and creates no account.
        tokenOnlyLogin("ERRADO-000");
        assertEquals(ExceptionEnum.LOGIN_ERROR, Auth.getAuthorizationResult(app));
        assertFalse(Auth.hasAccount(app));

        tokenOnlyLogin("EQUIPE-123");
        assertEquals(ExceptionEnum.SUCCESS, Auth.getAuthorizationResult(app));
        assertFalse(Auth.isExecutingLogin(app));
        assertTrue(Auth.hasAccount(app));
        assertNull(DeviceBLL.getTrackerDevice(app));
        // Each login broadcasts its result, in call order.
        assertEquals(List.of(ExceptionEnum.LOGIN_ERROR, ExceptionEnum.SUCCESS), loginResults);
    }

    @Test
    public void registerAndRestoreTheDevicesTracker() {
        tokenOnlyLogin("EQUIPE-123");

        // Registers a tracker named Moto 7 with a phone number and a tracking interval of 30; the
        // backend row and the local device must share its id.
        CommunicationService.registerTrackerOnServer(app, "Moto 7", "senha", "+5511999990000", 30);
        runStartedServices();
        StubBackend.Tracker onServer = backend.trackers("EQUIPE-123").get(0);
        assertEquals("Moto 7", onServer.name);
        assertEquals("+5511999990000", onServer.phoneNumber);
        assertEquals(onServer.trackerId, DeviceBLL.getTrackerDevice(app).getTrackerId());

        // With the local device removed, restoreTracker must bring it back with the registered id
        // and interval. The register and restore calls each broadcast SUCCESS.
        DeviceBLL.remove(app);
        CommunicationService.restoreTracker(app);
        runStartedServices();
        Device restored = DeviceBLL.getTrackerDevice(app);
        assertEquals(onServer.trackerId, restored.getTrackerId());
        assertEquals(30, restored.getTrackingInterval());
        assertEquals(List.of(ExceptionEnum.SUCCESS, ExceptionEnum.SUCCESS), syncResults);
    }

    @Test
    public void syncByIdFollowsTheServer() {
        signIn("EQUIPE-123");
        long trackerId = DeviceBLL.getTrackerDevice(app).getTrackerId();

        backend.renameTracker(trackerId, "Equipe Leste");
        // Worked sequence: the rename sync succeeds and stores the new name. After the tracker is
        // removed on the backend, the next sync succeeds while deleting the local device. A third
        // sync, with no device stored, reports TRACKER_NOT_FOUND.
        CommunicationService.syncDownTrackerInfo(app);
        runStartedServices();
        assertEquals("Equipe Leste", DeviceBLL.getTrackerDevice(app).getName());

        backend.removeTracker(trackerId);
        CommunicationService.syncDownTrackerInfo(app);
        runStartedServices();
        assertNull(DeviceBLL.getTrackerDevice(app));

        CommunicationService.syncDownTrackerInfo(app);
        runStartedServices();
        assertEquals(List.of(ExceptionEnum.SUCCESS, ExceptionEnum.SUCCESS, ExceptionEnum.TRACKER_NOT_FOUND), syncResults);
    }

    @Test
    public void revokedTokenStopsTrackingAndShowsTheLogin() throws Exception {
        signIn("EQUIPE-123");
        // With Wi-Fi on, tracking starts, and await blocks until the queue is empty and the sync
        // work has finished. Any later failure therefore comes from the revoked tokens.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ActivityMain_ main = Robolectric.buildActivity(ActivityMain_.class).setup().get();
        WelnoliaTracker.startTracking();
        runStartedServices();
        LocationMonitorService_ service = runningService(LocationMonitorService_.class);
        await(() -> LocationBLL.getCountLocationsToSync(app) == 0 && syncWork().getState().isFinished());

        backend.revokeTokens();
        // A new position with current wall-clock and elapsed-realtime stamps gives the service
        // something more to send after the tokens are revoked. await then polls until the auth
        // token is no longer valid.
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setTime(System.currentTimeMillis());
        position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(position);
        await(() -> !Auth.hasValidAuthToken(app));

        // Losing the token must make the service stop itself, clear the persisted tracking flag,
        // drop every location listener, and send the main screen back to the initialize activity.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(new LocationMonitorPreferences_(app).tracking().get());
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(ActivityInitialize_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
