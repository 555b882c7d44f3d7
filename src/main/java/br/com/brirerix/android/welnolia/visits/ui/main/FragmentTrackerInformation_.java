/*
 * Extends FragmentTrackerInformation to supply the tracker information layout and bind its six
 * TextView fields. During onCreate it swaps in its own OnViewChangedNotifier, so the registration
 * made in init_ lands on this instance's notifier. onCreateView keeps the root view in
 * contentView_, and onViewCreated fires the notifier, which calls onViewChanged to look up the
 * views and then run initialize(). onDestroyView drops the root and all bound views. It also keeps
 * a map of beans keyed by class and offers a builder that creates instances carrying an arguments
 * bundle.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.brirerix.android.welnolia.visits.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentTrackerInformation_
    extends FragmentTrackerInformation
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view of the current view lifecycle: set in onCreateView and cleared in onDestroyView,
     * so view lookups only succeed between those two calls.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so this fragment registers as a listener on
        // onViewChangedNotifier_. The previous notifier is restored after super.onCreate so later
        // registrations elsewhere are not routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup outside the view
        // lifecycle yields null instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class wins; the layout is inflated only when the parent
        // returns null, with attachToRoot false because the fragment manager adds the view to the
        // container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tracker_information, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view avoids holding views after they are destroyed;
        // onViewChanged fills the fields again when a new view is created.
        contentView_ = null;
        idView = null;
        nameView = null;
        imeiView = null;
        phoneNumberView = null;
        timezoneView = null;
        intervalView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set contentView_, so the lookups made in onViewChanged can
        // find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentTrackerInformation_ .FragmentBuilder_ builder() {
        return new FragmentTrackerInformation_ .FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T >T getBean(Class<T > beanClass) {
        // Unchecked cast; returns null when no bean was stored for the class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T > beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup gives null if the id is absent from the root view. initialize() is called
        // only after all six fields are assigned.
        idView = ((TextView) hasViews.internalFindViewById(R.id.info_id));
        nameView = ((TextView) hasViews.internalFindViewById(R.id.info_name));
        imeiView = ((TextView) hasViews.internalFindViewById(R.id.info_imei));
        phoneNumberView = ((TextView) hasViews.internalFindViewById(R.id.info_phone_number));
        timezoneView = ((TextView) hasViews.internalFindViewById(R.id.info_timezone));
        intervalView = ((TextView) hasViews.internalFindViewById(R.id.info_interval));
        initialize();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentTrackerInformation_ .FragmentBuilder_, FragmentTrackerInformation >
    {


        @Override
        public FragmentTrackerInformation build() {
            // The bundle gathered by the builder becomes the fragment's arguments.
            FragmentTrackerInformation_  fragment_ = new FragmentTrackerInformation_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
