/*
 * Binds ActivityLogin to its layout and keeps its two flags across recreation. onCreate restores
 * waitingLogin and rationaleShown before the parent's onCreate runs, then sets the layout, which
 * fires onViewChanged. That callback looks up the fields, wires the sign-in button to deviceLogin
 * and runs initialize() last. The nested builder starts the login screen, and asks for a result
 * when the caller is a fragment or an Activity.
 */
package br.com.brirerix.android.welnolia.visits.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import br.com.brirerix.android.welnolia.visits.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityLogin_
    extends ActivityLogin
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only while init_ registers this screen on it and the
        // parent's onCreate runs; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Restoring here, before super.onCreate, means the parent's onCreate and the later
        // initialize() already see the saved flags.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityLogin_.IntentBuilder_ intent(Context context) {
        return new ActivityLogin_.IntentBuilder_(context);
    }

    public static ActivityLogin_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityLogin_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class that was never put.
     */
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id; only the sign-in button is checked
        // before use.
        ticketField = hasViews.internalFindViewById(R.id.ticket);
        trackerNameField = hasViews.internalFindViewById(R.id.tracker_name);
        ticketLayout = hasViews.internalFindViewById(R.id.ticket_input_layout);
        View view_sign_in_button = hasViews.internalFindViewById(R.id.sign_in_button);
        if (view_sign_in_button!= null) {
            view_sign_in_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    deviceLogin();
                }
            });
        }
        // Called after the fields are bound, so a click on the sign-in button can already reach
        // them.
        initialize();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parent dismisses the progress dialog inside this super call, before the flags are
        // written.
        super.onSaveInstanceState(outState);
        outState.putBoolean("waitingLogin", waitingLogin);
        outState.putBoolean("rationaleShown", rationaleShown);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first launch there is no bundle and both flags keep their false defaults; a bundle
        // without a key also yields false.
        if (savedInstanceState == null) {
            return ;
        }
        waitingLogin = savedInstanceState.getBoolean("waitingLogin");
        rationaleShown = savedInstanceState.getBoolean("rationaleShown");
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityLogin_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityLogin_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ActivityLogin_.class);
            fragmentSupport_ = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment the result returns to the fragment; from a context that is not an
            // Activity the screen starts with no result at all.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
