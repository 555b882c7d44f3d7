/*
 * Exercises the main screen after a completed sign-in. Before each test, the setup signs in,
 * removes the network, turns on automatic time and time zone, simulates one GPS fix at -22.9,
 * -43.2, and opens the activity. Tests tap the journey and visit buttons, fill in the description
 * dialog each tap opens, and run the started services. They then read back the events queued for
 * synchronization, the labels on screen, and the screen preferences. Events are picked out by type
 * from the sync queue, so the tests do not depend on the order of the rows.
 */
package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.DeviceLocation;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMainPreferences_;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;
import br.com.brirerix.android.welnolia.visits.ui.main.WelcomeDialogFragment;
import br.com.welnolia.common.tracker.WelnoliaTracker;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;
import br.com.welnolia.common.tracker.service.LocationMonitorService_;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestCase {

    /**
     * Opened fresh by openMainScreen before each test.
     */
    private ActivityMain_ main;

    @Before
    public void openMainScreen() {
        signIn("EQUIPE-123");
        // With no network, the screen is expected to show the not-connected label, as
        // screenShowsTheStoredTrackerAndTheDeviceState checks.
        setNetwork(null);
        // Automatic time and time zone are on, so a journey tap goes straight to the description
        // dialog. automaticTimeWarningAndCancelStoreNoJourney switches AUTO_TIME off to get the
        // warning instead.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-22.9);
        here.setLongitude(-43.2);
        // The fix is stamped with the current time and simulated before the activity exists. Its
        // coordinates are then expected on the begin and end rows.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        main = Robolectric.buildActivity(ActivityMain_.class).setup().get();
        // Runs the services the screen started on creation before any test step.
        runStartedServices();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns null when no fragment is tagged EventCommentDialogFragment; tests use that to show a
     * tap opened no dialog. The cast assumes the fragment holds an androidx AlertDialog.
     */
    private AlertDialog descriptionDialog() {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EventCommentDialogFragment");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Fills in and confirms the dialog opened by the last tap, and throws NullPointerException if
     * none is open. Running the started services afterwards lets the event be stored, and tracking
     * start or stop, before the test asserts.
     */
    private void describe(String description) {
        AlertDialog dialog = descriptionDialog();
        ((EditText) dialog.findViewById(R.id.event_description)).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runStartedServices();
    }

    /**
     * Scans at most 100 queued rows and keeps those of one event type, in the order
     * getLocationsToSync returns them.
     */
    private List<DeviceLocation> stored(EventType event) {
        List<DeviceLocation> rows = new ArrayList<>();
        for (DeviceLocation row : LocationBLL.getLocationsToSync(app, 100)) {
            if (row.getEvent() == event) {
                rows.add(row);
            }
        }
        return rows;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void journeyWithDescriptionsIsStoredAndTracked() {
        tap(R.id.button_journey);
        describe("Saída da base");

        assertTrue(WelnoliaTracker.isTracking());
        assertEquals(app.getString(R.string.action_stop), text(R.id.button_journey));
        assertEquals(app.getString(R.string.status_ongoing), text(R.id.label_journey_status));
        assertEquals(app.getString(R.string.tracking_on), text(R.id.tracking_status));
        // Starting a journey also starts tracking, which queues exactly one start-tracking event.
        assertEquals(1, stored(EventType.ANDROID_APP_START_TRACKING).size());

        tap(R.id.button_journey);
        describe("Volta à base");

        // The begin and end rows carry the description typed for each and the position of the
        // simulated fix.
        DeviceLocation begin = stored(EventType.BEGIN_JOURNEY).get(0);
        assertEquals("Saída da base", begin.getEventDescription());
        assertEquals(-22.9, begin.getLatitude(), 1e-9);
        assertEquals(-43.2, begin.getLongitude(), 1e-9);
        assertEquals("Volta à base", stored(EventType.END_JOURNEY).get(0).getEventDescription());
        assertEquals(-43.2, stored(EventType.END_JOURNEY).get(0).getLongitude(), 1e-9);
        assertEquals(1, stored(EventType.ANDROID_APP_STOP_TRACKING).size());
        assertFalse(WelnoliaTracker.isTracking());
        // Ending the journey stops the location monitoring service as well.
        assertNull(runningService(LocationMonitorService_.class));
        // The sync label is formatted with the current count of queued rows, whatever that count
        // is.
        assertEquals(app.getString(R.string.locations_to_synchronize, LocationBLL.getCountLocationsToSync(app)),
                text(R.id.location_sync_status));
    }

    @Test
    public void visitRunsOnlyDuringAJourney() {
        // The visit button stays disabled until a journey is under way.
        assertFalse(main.findViewById(R.id.button_visit).isEnabled());
        tap(R.id.button_journey);
        describe("Jornada");

        tap(R.id.button_visit);
        describe("Cliente B");
        // While a visit is open the journey button is disabled, and ending the visit enables it
        // again.
        assertFalse(main.findViewById(R.id.button_journey).isEnabled());
        assertEquals(app.getString(R.string.status_ongoing), text(R.id.label_visit_status));
        tap(R.id.button_visit);
        describe("Pedido entregue");

        assertTrue(main.findViewById(R.id.button_journey).isEnabled());
        assertEquals("Cliente B", stored(EventType.BEGIN_VISIT).get(0).getEventDescription());
        assertEquals(-22.9, stored(EventType.BEGIN_VISIT).get(0).getLatitude(), 1e-9);
        assertEquals("Pedido entregue", stored(EventType.END_VISIT).get(0).getEventDescription());
    }

    @Test
    public void journeyDoesNotStartWithoutGpsOrLocationPermission() {
        // The journey tap is tried first with GPS off, then with GPS back on but fine location
        // denied, so only one cause blocks each attempt; neither may open the description dialog.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(R.id.button_journey);
        assertNull(descriptionDialog());

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(R.id.button_journey);
        assertNull(descriptionDialog());

        // Neither refused tap may queue a begin event, set the journey preference or start a
        // service.
        assertEquals(0, stored(EventType.BEGIN_JOURNEY).size());
        assertFalse(new ActivityMainPreferences_(app).isAtJourney().get());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void automaticTimeWarningAndCancelStoreNoJourney() {
        // With automatic time off, the tap shows a warning instead of the description dialog, and
        // its negative button is pressed.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        tap(R.id.button_journey);
        assertNull(descriptionDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // The second tap, with automatic time still off, is expected to open the description
        // dialog; cancelling it must store nothing.
        tap(R.id.button_journey);
        descriptionDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // The warning leaves exactly one auto-time-not-set event, and no journey begins.
        assertEquals(1, stored(EventType.ANDROID_APP_AUTO_TIME_NOT_SET).size());
        assertEquals(0, stored(EventType.BEGIN_JOURNEY).size());
        assertFalse(new ActivityMainPreferences_(app).isAtJourney().get());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenShowsTheStoredTrackerAndTheDeviceState() {
        // Labels are compared with the stored device and with the name and tracking interval the
        // sign-in registered.
        Device device = DeviceBLL.getTrackerDevice(app);

        assertEquals(String.valueOf(device.getTrackerId()), text(R.id.info_id));
        assertEquals("Equipe Teste", text(R.id.info_name));
        assertEquals(device.getIMEI(), text(R.id.info_imei));
        assertEquals(String.valueOf(device.getTimeZone()), text(R.id.info_timezone));
        assertEquals("15", text(R.id.info_interval));
        assertEquals("Equipe Teste", text(R.id.tracker_name));
        assertEquals(app.getString(R.string.not_connected_internet), text(R.id.connection_status));
        assertEquals(app.getString(R.string.gps_on), text(R.id.gps_status));
        assertEquals(app.getString(R.string.location_permission_on), text(R.id.location_permission_status));
        assertEquals(app.getString(R.string.version, 66, "4.0.0"), text(R.id.text_version));
    }

    @Test
    public void welcomeTipsPageThroughAndOkIsRemembered() {
        // The dialog is shown directly through the fragment manager and then found by its tag.
        new WelcomeDialogFragment().show(main.getSupportFragmentManager(), "welcome");
        idle();
        View dialog = main.getSupportFragmentManager().findFragmentByTag("welcome").getView();
        ViewPager pager = dialog.findViewById(R.id.dialog_welcome_view_pager);
        // Four tips, one per page.
        int[] tips = {R.string.welcome_tip_01, R.string.welcome_tip_02, R.string.welcome_tip_03, R.string.welcome_tip_04};

        // Each page's text must equal its string with every '#' replaced by a space, and next
        // moves one page forward. Worked case: the pages checked are 0, 1, 2 and 3, and after the
        // fourth next the pager stays on page 3, so next does not go past the last page.
        for (int page = 0; page < tips.length; page++) {
            assertEquals(page, pager.getCurrentItem());
            // getChildAt(page) assumes the pager holds all four pages as children in page order.
            TextView tip = pager.getChildAt(page).findViewById(R.id.welcome_tip_message);
            assertEquals(app.getString(tips[page]).replace('#', ' '), tip.getText().toString());
            dialog.findViewById(R.id.btn_next_tip).performClick();
            idle();
        }
        assertEquals(3, pager.getCurrentItem());
        dialog.findViewById(R.id.btn_previous_tip).performClick();
        assertEquals(2, pager.getCurrentItem());

        ((Button) dialog.findViewById(R.id.btn_ok)).performClick();
        idle();
        assertTrue(new ActivityMainPreferences_(app).dontShowTipsAnymore().get());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("welcome"));
    }
}
