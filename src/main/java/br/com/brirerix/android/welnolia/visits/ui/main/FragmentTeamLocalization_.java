/*
 * Subclass built on the AndroidAnnotations runtime that supplies what FragmentTeamLocalization
 * leaves unset. It creates the preferences object, inflates the layout, binds every view field and
 * wires the three buttons to the parent's click methods. During onCreate it installs its own
 * notifier, so init_ registers the fragment as a view-change listener. onViewCreated then fires
 * that notifier, and onViewChanged looks up the views. It also saves and restores the pending
 * eventTypeToConfirm, and clears the view references when the view is destroyed.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;
import br.com.brirerix.android.welnolia.visits.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentTeamLocalization_
        extends FragmentTeamLocalization
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this fragment. init_ registers the fragment on it, and onViewCreated fires
     * it once the content view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current static notifier is swapped for this fragment's own during init_ and put back
        // afterwards. This makes the registration in init_ attach to onViewChangedNotifier_ rather
        // than to whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Creates the preferences the parent reads, so it is set before onResume and any click
        // handler run.
        preferences = new ActivityMainPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView stores the content view and again after onDestroyView
        // clears it, so lookups outside that window leave fields null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the fragment layout when the parent returns no view.
        // attachToRoot false leaves adding the view to the container to the framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_team_localization, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields through onViewChanged once the view exists, ahead of the onResume
        // that reads them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Drops every view reference along with the content view. The parent's status and click
     * methods depend on the next onViewChanged to set them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        buttonJourney = null;
        textJourneyStatus = null;
        buttonVisit = null;
        textVisitStatus = null;
        buttonSync = null;
        textViewVersion = null;
        textViewTrackerName = null;
        textViewConnectionStatus = null;
        textViewGpsStatus = null;
        textViewLocationSyncStatus = null;
        textViewTrackingStatus = null;
        textViewLocationPermissionStatus = null;
        textViewAutomaticTimeStatus = null;
        textViewAutomaticTimeZoneStatus = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that restoreSavedInstanceState_ reads, so a description dialog
        // that is still open can complete its event after recreation.
        outState.putSerializable("eventTypeToConfirm", eventTypeToConfirm);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A bundle without the key yields null, which means no event is pending.
        eventTypeToConfirm = (EventType) savedInstanceState.getSerializable("eventTypeToConfirm");
    }

    /**
     * build returns this subclass carrying the collected args, so callers get the fully wired
     * fragment rather than the bare parent.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentTeamLocalization> {

        @Override
        public FragmentTeamLocalization build() {
            FragmentTeamLocalization_ fragment_ = new FragmentTeamLocalization_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Bean store keyed by class: a second putBean for the same class replaces the first, and
     * getBean returns null for an absent class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T t) {
        beans_.put(clazz, t);
    }

    /**
     * Looks up each view by id, and attaches click listeners only to buttons present in the
     * layout. A missing id leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonJourney = (Button) hasViews.internalFindViewById(R.id.button_journey);
        textJourneyStatus = (TextView) hasViews.internalFindViewById(R.id.label_journey_status);
        buttonVisit = (Button) hasViews.internalFindViewById(R.id.button_visit);
        textVisitStatus = (TextView) hasViews.internalFindViewById(R.id.label_visit_status);
        buttonSync = (Button) hasViews.internalFindViewById(R.id.button_sync);
        textViewVersion = (TextView) hasViews.internalFindViewById(R.id.text_version);
        textViewTrackerName = (TextView) hasViews.internalFindViewById(R.id.tracker_name);
        textViewConnectionStatus = (TextView) hasViews.internalFindViewById(R.id.connection_status);
        textViewGpsStatus = (TextView) hasViews.internalFindViewById(R.id.gps_status);
        textViewLocationSyncStatus = (TextView) hasViews.internalFindViewById(R.id.location_sync_status);
        textViewTrackingStatus = (TextView) hasViews.internalFindViewById(R.id.tracking_status);
        textViewLocationPermissionStatus = (TextView) hasViews.internalFindViewById(R.id.location_permission_status);
        textViewAutomaticTimeStatus = (TextView) hasViews.internalFindViewById(R.id.automatic_time_status);
        textViewAutomaticTimeZoneStatus = (TextView) hasViews.internalFindViewById(R.id.automatic_timezone_status);
        if (buttonJourney != null) {
            buttonJourney.setOnClickListener(new DelegatingOnClickListener(this, 0));
        }
        if (buttonVisit != null) {
            buttonVisit.setOnClickListener(new DelegatingOnClickListener(this, 1));
        }
        if (buttonSync != null) {
            buttonSync.setOnClickListener(new DelegatingOnClickListener(this, 2));
        }
    }

    /**
     * One listener class serves all three buttons and picks the parent handler by its fixed
     * number: 0 journey, 1 visit, 2 sync. Any other number does nothing.
     */
    private static class DelegatingOnClickListener
            implements View.OnClickListener {

        private final FragmentTeamLocalization_ target_;
        private final int id_;

        public DelegatingOnClickListener(FragmentTeamLocalization_ target, int id) {
            this.target_ = target;
            this.id_ = id;
        }

        @Override
        public void onClick(View view) {
            switch(id_) {
                case 0:
                    target_.clickButtonJourney();
                    break;
                case 1:
                    target_.clickButtonVisit();
                    break;
                case 2:
                    target_.clickButtonSync();
                    break;
                default:
            }
        }
    }
}
