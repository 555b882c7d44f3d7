/*
 * Drives the login flow end to end on Robolectric: the initialize activity is set up, the intent
 * it starts for a result is replayed into a separate login controller, a ticket and tracker name
 * are typed and submitted, and the inherited runStartedServices then runs the queued background
 * work against the stub backend. Results are routed back by hand: a test stops the initialize
 * activity, feeds it the login's result code and resumes it, so it can check what gets launched
 * next. Assertions read the stored auth token, the stored tracker device and the trackers the stub
 * backend recorded for the ticket.
 */
package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.brirerix.android.welnolia.visits.ui.ActivityInitialize_;
import br.com.brirerix.android.welnolia.visits.ui.ActivityLogin_;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;
import br.com.brirerix.android.welnolia.visits.utils.ActivityUtils;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.bll.DeviceBLL;

import backend.StubBackend;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {

    /**
     * Both controllers are set by openLogin and replaced on each call, which gives every iteration
     * of the refused-logins loop fresh activities.
     */
    private ActivityController<ActivityInitialize_> initialize;
    private ActivityController<ActivityLogin_> login;

    /** Opens the app on the login screen, as the launcher does. */
    private ActivityLogin_ openLogin() {
        // setup drives the activity through create, start and resume, and idle lets its posted
        // work run before the started intent is read.
        initialize = Robolectric.buildActivity(ActivityInitialize_.class).setup();
        idle();
        // The login controller is built from the exact intent the initialize activity started for
        // a result, so it receives whatever extras that activity put on it.
        Intent loginIntent = shadowOf(initialize.get()).getNextStartedActivityForResult().intent;
        login = Robolectric.buildActivity(ActivityLogin_.class, loginIntent).setup();
        return login.get();
    }

    /**
     * Works on whatever instance the login controller currently holds, so it still works after
     * recreate. Background work started by the click is left for the test to run, which lets a
     * test inspect the screen in between.
     */
    private void typeAndSignIn(String ticket, String trackerName) {
        Activity activity = login.get();
        ((EditText) activity.findViewById(R.id.ticket)).setText(ticket);
        ((EditText) activity.findViewById(R.id.tracker_name)).setText(trackerName);
        activity.findViewById(R.id.sign_in_button).performClick();
        idle();
    }

    /**
     * Reads the most recently shown dialog in the process, so the message dialog must be the
     * latest one. A NullPointerException follows if no dialog was shown.
     */
    private String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void ticketLoginRegistersTheTrackerAndOpensTheMainScreen() {
        openLogin();
        typeAndSignIn("EQUIPE-123", "Equipe Norte");
        // The progress dialog must be up while the login work is still queued.
        assertTrue(ActivityUtils.isShowingProgressDialog(login.get().getSupportFragmentManager()));

        // The check after recreate goes through the new instance's fragment manager, so the
        // progress dialog must be restored across the configuration change.
        login.recreate();
        idle();
        assertTrue(ActivityUtils.isShowingProgressDialog(login.get().getSupportFragmentManager()));

        // Only now does the queued login work reach the stub backend.
        runStartedServices();

        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        // This mirrors the real lifecycle: the initialize activity is stopped while login is on
        // top, gets the result, and then restarts. Clearing its earlier started activities first
        // means the next check sees only what it launches in response. receiveResult matches the
        // login intent to the pending request.
        initialize.pause().stop();
        shadowOf(initialize.get()).clearNextStartedActivities();
        shadowOf(initialize.get()).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        initialize.restart().resume();
        idle();
        // Exactly one launch, the main screen, is expected; the second read returning null shows
        // no extra activity was started.
        assertEquals(ActivityMain_.class.getName(), shadowOf(initialize.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(initialize.get()).getNextStartedActivity());

        assertTrue(Auth.hasValidAuthToken(app));
        Device device = DeviceBLL.getTrackerDevice(app);
        List<StubBackend.Tracker> onServer = backend.trackers("EQUIPE-123");
        assertEquals(1, onServer.size());
        StubBackend.Tracker tracker = onServer.get(0);
        assertEquals(tracker.trackerId, device.getTrackerId());
        assertEquals("Equipe Norte", tracker.name);
        assertEquals("Equipe Norte", device.getName());
        assertEquals(SystemUtils.getDeviceId(app), tracker.IMEI);
        assertEquals("TEAM", tracker.purpose);
        assertEquals(15, tracker.trackingInterval);
        // The Firebase push token must be the first registration id the backend stored for the
        // ticket.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.registrationIds("EQUIPE-123").get(0));
    }

    @Test
    public void backOnTheLoginClosesTheApp() {
        openLogin();
        login.get().onBackPressed();
        initialize.pause().stop();
        // The test forwards whatever result code back left, rather than assuming one, and then
        // expects the initialize activity to finish without starting another login.
        shadowOf(initialize.get()).receiveResult(login.getIntent(), shadowOf(login.get()).getResultCode(), null);
        initialize.restart().resume();
        idle();

        assertTrue(initialize.get().isFinishing());
        assertNull(shadowOf(initialize.get()).getNextStartedActivityForResult());
    }

    @Test
    public void emptyTrackerNameRegistersTheDeviceModel() {
        openLogin();
        typeAndSignIn("EQUIPE-123", "");
        runStartedServices();

        // An empty tracker name falls back to the device model reported by SystemUtils.
        assertEquals(SystemUtils.getDeviceModel(), backend.trackers("EQUIPE-123").get(0).name);
    }

    @Test
    public void loginOnAFreshInstallFindsTheDevicesTracker() {
        // The inherited signIn leaves a tracker on the backend and locally, and its id is kept for
        // comparison.
        signIn("EQUIPE-123");
        long trackerId = DeviceBLL.getTrackerDevice(app).getTrackerId();
        // A new install keeps the device id but no token nor tracker
        DeviceBLL.remove(app);
        Auth.invalidateAuthToken(app);

        openLogin();
        typeAndSignIn("EQUIPE-123", "Outro nome");
        runStartedServices();

        assertTrue(login.get().isFinishing());
        // Logging in again under another name must reuse the existing tracker: there is still one
        // on the server, and the local id is unchanged.
        assertEquals(1, backend.trackers("EQUIPE-123").size());
        assertEquals(trackerId, DeviceBLL.getTrackerDevice(app).getTrackerId());
    }

    @Test
    public void ticketErrorsAreShownOnTheField() {
        openLogin();
        // An empty ticket is rejected on the form itself: the error is on the TextInputLayout, and
        // no service is started.
        typeAndSignIn("", "");
        TextInputLayout ticketLayout = login.get().findViewById(R.id.ticket_input_layout);
        assertEquals(app.getString(R.string.error_field_required), ticketLayout.getError().toString());
        assertNull(shadowOf(app).getNextStartedService());

        // A ticket the backend rejects puts its error on the EditText instead, dismisses the
        // progress dialog, and stores no token.
        typeAndSignIn("ERRADO-000", "");
        runStartedServices();
        EditText ticket = login.get().findViewById(R.id.ticket);
        assertEquals(app.getString(R.string.error_incorrect_ticket), ticket.getError().toString());
        assertFalse(login.get().isFinishing());
        assertFalse(ActivityUtils.isShowingProgressDialog(login.get().getSupportFragmentManager()));
        assertFalse(Auth.hasValidAuthToken(app));
    }

    @Test
    public void refusedLoginsShowTheirMessage() {
        // Each row pairs a refused ticket with its expected message. Because app state is not
        // reset between iterations, each one also checks that no token or tracker was left behind.
        String[][] cases = {
                {"BLOQ-456", app.getString(R.string.message_user_is_blocked)},
                {"OUTRO-789", app.getString(R.string.message_login_error_not_allowed_app)},
                {"INATIVO-321", app.getString(R.string.message_user_is_inactive)},
                {"LIMITE-654", app.getString(R.string.message_max_devices_for_plan)},
        };
        for (String[] refused : cases) {
            openLogin();
            typeAndSignIn(refused[0], "");
            runStartedServices();

            // The ticket is the assertion message, so a failure names the case.
            assertEquals(refused[0], refused[1], shownMessage());
            assertFalse(login.get().isFinishing());
            assertFalse(Auth.hasValidAuthToken(app));
            assertNull(DeviceBLL.getTrackerDevice(app));
        }
    }

    @Test
    public void unreachableServerShowsTheConnectionError() {
        // With the backend stopped, the request fails while the login screen is stopped. The
        // connection error must still be shown once the screen resumes, and the progress dialog
        // must be gone.
        backend.stop();
        openLogin();
        typeAndSignIn("EQUIPE-123", "");
        login.pause().stop();
        runStartedServices();
        login.restart().resume();
        idle();

        assertEquals(app.getString(R.string.message_connection_error), shownMessage());
        assertFalse(ActivityUtils.isShowingProgressDialog(login.get().getSupportFragmentManager()));
    }
}
