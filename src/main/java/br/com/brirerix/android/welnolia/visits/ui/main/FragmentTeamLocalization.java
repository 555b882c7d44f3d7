/*
 * Runs the journey and visit screen: two buttons toggle journey and visit flags kept in the
 * preferences object, and a status panel reports the tracker name, internet connection, GPS,
 * tracking, location permission, pending locations and the automatic date and time settings. A
 * click goes through clickButtonJourney or clickButtonVisit to confirmEvent, which either opens a
 * description dialog or calls handleEvent directly. handleEvent flips the stored flag, redraws the
 * buttons and records the event with a location. Three local broadcast receivers and a tracking
 * listener are registered in onResume and released in onPause, and each of them calls
 * updateStatusesUI. The preferences and view fields are assigned by the FragmentTeamLocalization_
 * subclass before they are used.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.common.tracker.CurrentLocationManager;
import br.com.brirerix.android.welnolia.common.utils.ConnectionUtils;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.brirerix.android.welnolia.visits.BuildConfig;
import br.com.brirerix.android.welnolia.visits.R;
import br.com.welnolia.common.tracker.WelnoliaTracker;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.bll.LocationBLL;
import br.com.welnolia.common.tracker.bll.LocationsChangedReceiver;
import br.com.welnolia.common.tracker.service.CommunicationService;
import br.com.welnolia.common.tracker.service.LocationsSynchronizedReceiver;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

/**
 * Implements the dialog's listener so that the dialog opened in confirmEvent can answer through
 * onAddEventDescriptionOk or onAddEventDescriptionCancel.
 */
public class FragmentTeamLocalization extends Fragment implements AddEventDescriptionDialogFragment.AddEventDescriptionListener {

    private static final String TAG = "FragmentTeamLocalization";

    /**
     * Source of the isAtJourney, isVisiting and shouldUseAutomaticTime values read and written
     * below. The subclass assigns it during onCreate, so it is null before then.
     */
    protected ActivityMainPreferences_ preferences;

    Button buttonJourney;
    TextView textJourneyStatus;
    Button buttonVisit;
    TextView textVisitStatus;
    Button buttonSync;
    TextView textViewVersion;
    TextView textViewTrackerName;
    TextView textViewConnectionStatus;
    TextView textViewGpsStatus;
    TextView textViewLocationSyncStatus;
    TextView textViewTrackingStatus;
    TextView textViewLocationPermissionStatus;
    TextView textViewAutomaticTimeStatus;
    TextView textViewAutomaticTimeZoneStatus;

    /**
     * Holds the event type while the description dialog is open. confirmEvent sets it, and the
     * dialog callbacks consume and clear it. The subclass saves it in the instance state so that
     * it survives recreation.
     */
    EventType eventTypeToConfirm;

    /**
     * Redraws the status panel when a local broadcast about changed locations arrives. It only
     * receives while it is registered, between onResume and onPause.
     */
    private final LocationsChangedReceiver newLocationReceiver =
            new LocationsChangedReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateStatusesUI();
                }
            };

    /**
     * Fills the status panel from the current system and tracker state. It returns without
     * changing anything when the fragment has no activity or no tracker device exists, so in those
     * cases the panel keeps its previous text.
     */
    private void updateStatusesUI() {

        Context context = getActivity();

        if (context == null)
            return;

        Device trackerDevice = DeviceBLL.getTrackerDevice(context);

        if (trackerDevice == null)
            return;

        textViewTrackerName.setText(trackerDevice.getName());

        boolean connected = ConnectionUtils.isConnected(context);
        if (connected)
            textViewConnectionStatus.setText(R.string.connected_internet);
        else
            textViewConnectionStatus.setText(R.string.not_connected_internet);

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            textViewGpsStatus.setText(R.string.gps_off);

        } else {
            textViewGpsStatus.setText(R.string.gps_on);
        }

        if (WelnoliaTracker.isTracking()) {
            textViewTrackingStatus.setText(R.string.tracking_on);
        } else {
            textViewTrackingStatus.setText(R.string.tracking_off);
        }

        if (SystemUtils.isLocationPermissionGranted(getContext())) {
            textViewLocationPermissionStatus.setText(R.string.location_permission_on);
        } else {
            textViewLocationPermissionStatus.setText(R.string.location_permission_off);
        }

        int countLocationsToSync = LocationBLL.getCountLocationsToSync(getActivity());
        String syncStatus = context.getString(R.string.locations_to_synchronize, countLocationsToSync);
        textViewLocationSyncStatus.setText(syncStatus);
        // The sync button is enabled only when the device is online and at least one location is
        // waiting. Online with 0 pending, or offline with 5 pending, both leave it disabled.
        boolean shouldEnableSync = connected && (countLocationsToSync > 0);
        buttonSync.setEnabled(shouldEnableSync);

        if (isTimeAutomatic()) {
            textViewAutomaticTimeStatus.setText("Data hora automática: ATIVADA");
        } else {
            textViewAutomaticTimeStatus.setText("Data hora automática: DESATIVADA");
        }

        if (isTimeZoneAutomatic()) {
            textViewAutomaticTimeZoneStatus.setText("Fuso horário automático: ATIVADO");
        } else {
            textViewAutomaticTimeZoneStatus.setText("Fuso horário automático: DESATIVADO");
        }
    }

    private final LocationsSynchronizedReceiver locationsSynchronizedReceiver =
            new LocationsSynchronizedReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateStatusesUI();
                }
            };

    private final CommunicationService.TrackerChangedReceiver trackerChangedReceiver =
            new CommunicationService.TrackerChangedReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateStatusesUI();
                }
            };

    /**
     * Tracking start and stop notifications also redraw the panel, so the tracking line follows
     * WelnoliaTracker's state while the fragment is resumed.
     */
    private final WelnoliaTracker.OnTrackingChangeListener trackingStatusReceiver = tracking -> {
        updateStatusesUI();
    };

    /**
     * Redraws the buttons from the two preference flags, then the status panel. The journey button
     * is disabled during a visit, and the visit button is enabled only during a journey. So a
     * journey cannot be ended while a visit is open, and a visit cannot start outside a journey.
     * For example, atJourney true and visiting false shows stop on the journey button and start on
     * an enabled visit button.
     */
    private void setViewsState() {

        boolean atJourney = preferences.isAtJourney().get();
        boolean visiting = preferences.isVisiting().get();

        buttonJourney.setEnabled(!visiting);

        buttonVisit.setEnabled(atJourney);

        if (atJourney) {
            buttonJourney.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop, 0, 0);
            buttonJourney.setText(R.string.action_stop);
            textJourneyStatus.setText(R.string.status_ongoing);
        } else {
            buttonJourney.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play, 0, 0);
            buttonJourney.setText(R.string.action_start);
            textJourneyStatus.setText(R.string.status_not_started);
        }

        if (visiting) {
            buttonVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop, 0, 0);
            buttonVisit.setText(R.string.action_stop);
            textVisitStatus.setText(R.string.status_ongoing);
        } else {
            buttonVisit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play, 0, 0);
            buttonVisit.setText(R.string.action_start);
            textVisitStatus.setText(R.string.status_not_started);
        }

        // The version label shows the build's version code and name, formatted through
        // R.string.version.
        setVersionText(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME);

        updateStatusesUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each registration here is paired with an unregistration in onPause, so updates reach the
        // panel only while the fragment is resumed.
        newLocationReceiver.registerLocalBroadcast(getActivity());
        locationsSynchronizedReceiver.registerLocalBroadcast(getActivity());
        trackerChangedReceiver.registerLocalBroadcast(getActivity());
        WelnoliaTracker.registerOnTrackingChangeListener(trackingStatusReceiver);

        setViewsState();
    }

    @Override
    public void onPause() {
        newLocationReceiver.unregisterLocalBroadcast(getActivity());
        locationsSynchronizedReceiver.unregisterLocalBroadcast(getActivity());
        trackerChangedReceiver.unregisterLocalBroadcast(getActivity());
        WelnoliaTracker.unregisterOnTrackingChangeListener(trackingStatusReceiver);
        super.onPause();
    }

    /**
     * Picks the event from the stored journey flag. A start first requires GPS to be on; otherwise
     * only the snackbar appears and nothing is recorded. When automatic date or time zone is off,
     * the outcome depends on shouldUseAutomaticTime. If it is false, it is set to true and the
     * journey starts. If it is true, the dialog appears, and its Ignorar button sets it to false,
     * so the next click starts. With both settings automatic, the flag is set to true and the
     * journey starts.
     */
    public void clickButtonJourney() {
        boolean atJourney = preferences.isAtJourney().get();

        if (!atJourney) {

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            boolean isGpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!isGpsOn) {
                // The action only opens the system location settings; the user must click the
                // journey button again after turning GPS on.
                Snackbar.make(getView(), R.string.enable_gps, Snackbar.LENGTH_LONG)
                        .setAction(R.string.enable_gps_action, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(i);
                            }
                        })
                        .show();

            } else if (!isTimeAutomatic() || !isTimeZoneAutomatic()) {
                // Once the user chose to ignore the warning, the journey starts without asking again
                if (!preferences.shouldUseAutomaticTime().get()) {
                    preferences.shouldUseAutomaticTime().put(true);
                    beginJourney();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle("Ativar data e hora e fuso horário automático")
                            .setMessage("Por favor, ative as configurações de data e hora automáticas e fuso horário automático em seu dispositivo.")
                            .setPositiveButton("Ativar", (dialog, which) -> {
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            })
                            .setNegativeButton("Ignorar", (dialog, which) -> {
                                preferences.shouldUseAutomaticTime().put(false);
                            })
                            .create();

                    alertDialog.show();
                }
            } else {
                preferences.shouldUseAutomaticTime().put(true);
                beginJourney();
            }

        } else {
            endJourney();
        }
    }

    /**
     * Toggles the visit from the stored flag. Whether the button can be clicked at all is decided
     * in setViewsState.
     */
    public void clickButtonVisit() {
        boolean visit = preferences.isVisiting().get();
        if (!visit) {
            beginVisit();
        } else {
            endVisit();
        }
    }

    /**
     * Without location permission, the permission request runs and the journey does not start; the
     * user has to click again after granting it. A missing automatic time or time zone is recorded
     * as its own device event before the BEGIN_JOURNEY confirmation, so these warnings are stored
     * even if the description dialog is later cancelled.
     */
    private void beginJourney() {
        Context context = getContext();
        Device trackerDevice = DeviceBLL.getTrackerDevice(context);

        if (!SystemUtils.isLocationPermissionGranted(getContext())) {
            askPermission();
            return;
        }

        if (!isTimeAutomatic()) {
            LocationBLL.insertEventForDevice(context, trackerDevice, EventType.ANDROID_APP_AUTO_TIME_NOT_SET, "Hora automatica não configurada no inicio da jornada");
        }
        if (!isTimeZoneAutomatic()) {
            LocationBLL.insertEventForDevice(context, trackerDevice, EventType.ANDROID_APP_AUTO_TIMEZONE_NOT_SET, "Timezone automatica não configurada no inicio da jornada");
        }

        confirmEvent(EventType.BEGIN_JOURNEY);
    }

    private void endJourney() {
        confirmEvent(EventType.END_JOURNEY);
    }

    private void beginVisit() {
        confirmEvent(EventType.BEGIN_VISIT);
    }

    private void endVisit() {
        confirmEvent(EventType.END_VISIT);
    }

    /**
     * Sends the event either through the description dialog or straight to handleEvent with an
     * empty description, depending on the build flag. In the dialog path the event type is kept in
     * eventTypeToConfirm, because onAddEventDescriptionOk carries only the text.
     */
    private void confirmEvent(EventType eventType) {


        if (BuildConfig.HAS_EVENT_DESCRIPTION) {
            eventTypeToConfirm = eventType;

            AddEventDescriptionDialogFragment dialog = new AddEventDescriptionDialogFragment();
            dialog.setEventType(eventType);
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getSupportFragmentManager(), "EventCommentDialogFragment");
        } else {

            handleEvent("", eventType);

        }
    }

    /**
     * Journey events start tracking for BEGIN_JOURNEY and show a message, then invert the journey
     * flag rather than set it. clickButtonJourney chooses BEGIN or END from that same flag, so
     * inverting it moves to the state the event names. Visit events flip the visit flag in the
     * same way. Any other event type leaves both flags alone but is still redrawn and recorded.
     */
    private void handleEvent(String description, EventType eventType) {

        if (eventType == EventType.BEGIN_JOURNEY || eventType == EventType.END_JOURNEY) {
            if (eventType == EventType.BEGIN_JOURNEY) {
                WelnoliaTracker.startTracking();
                Snackbar.make(getView(), R.string.journey_begun, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(getView(), R.string.journey_ended, Snackbar.LENGTH_SHORT).show();
            }

            boolean atJourney = preferences.isAtJourney().get();
            preferences.isAtJourney().put(!atJourney);
        } else if (eventType == EventType.BEGIN_VISIT || eventType == EventType.END_VISIT) {
            if (eventType == EventType.BEGIN_VISIT) {
                Snackbar.make(getView(), R.string.visit_begun, Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(getView(), R.string.visit_ended, Snackbar.LENGTH_SHORT).show();
            }

            boolean visit = preferences.isVisiting().get();
            preferences.isVisiting().put(!visit);
        }

        // The views are redrawn from the new flags before the event is recorded.
        setViewsState();
        sendEventLocation(eventType, description);

        // Tracking stops only after the END_JOURNEY location request has been started.
        if (eventType == EventType.END_JOURNEY) {
            WelnoliaTracker.stopTracking();
        }
    }

    /**
     * Records the event for the tracker device with the current position when one arrives. When
     * none is received or the request fails, it records the event without a position, so the event
     * is stored in all three outcomes. ctx and device are captured once, before the request
     * starts.
     */
    private void sendEventLocation(EventType eventType, String eventDescription) {

        final Context ctx = getContext();
        final Device device = DeviceBLL.getTrackerDevice(ctx);

        CurrentLocationManager currentLocationManager = new CurrentLocationManager(ctx);
        currentLocationManager.requestCurrentLocation(getActivity(), new CurrentLocationManager.CurrentLocationListener() {
            @Override
            public void onNoLocationReceived() {

                LocationBLL.insertEventForDevice(ctx, device, eventType, eventDescription);
            }

            @Override
            public void onError() {
                LocationBLL.insertEventForDevice(ctx, device, eventType, eventDescription);
            }

            @Override
            public void onCurrentLocationReceived(Location location) {
                LocationBLL.insertEventForDevice(ctx, device, eventType, eventDescription, location);
            }
        });
    }

    /**
     * Takes the event type stored by confirmEvent and clears it before handling it with the
     * entered description.
     */
    @Override
    public void onAddEventDescriptionOk(String eventDescription) {
        EventType eventType = eventTypeToConfirm;
        eventTypeToConfirm = null;

        handleEvent(eventDescription, eventType);

    }

    /**
     * Cancelling drops the stored event, so the flags, views and records stay as they were.
     */
    @Override
    public void onAddEventDescriptionCancel() {
        eventTypeToConfirm = null;
    }

    public void clickButtonSync() {
        WelnoliaTracker.syncNow();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Asks for fine location through Dexter. On denial, a snackbar anchored on the permission
     * status view offers a button that opens the settings.
     */
    private void askPermission() {
        SnackbarOnDeniedPermissionListener listener = SnackbarOnDeniedPermissionListener.Builder.with(textViewLocationPermissionStatus, "Permissão de Local é exigida.")
                .withOpenSettingsButton("Configurar")
                .build();

        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(listener)
                .check();
    }

    /**
     * Reads the global auto-time setting with 0 as the default for a missing value, so only a
     * stored 1 counts as automatic.
     */
    private boolean isTimeAutomatic() {
        return Settings.Global.getInt(this.getContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Same rule as isTimeAutomatic, applied to the automatic time zone setting.
     */
    private boolean isTimeZoneAutomatic() {
        return Settings.Global.getInt(this.getContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }

    private void setVersionText(int versionCode, String versionName) {
        String versionText = getResources().getString(R.string.version, versionCode, versionName);
        textViewVersion.setText(versionText);
    }
}
