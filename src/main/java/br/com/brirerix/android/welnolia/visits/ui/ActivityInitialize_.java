/*
 * Wraps ActivityInitialize with view-notification and intent-builder plumbing from
 * AndroidAnnotations. onCreate installs its own notifier while the parent's onCreate runs, then
 * sets the layout, and each setContentView call fires onViewChanged, which runs initialize(). The
 * two navigation hooks are handed to UiThreadExecutor as tasks instead of running inline. The
 * nested builder starts this screen, and asks for a result when the caller can receive one.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityInitialize_
    extends ActivityInitialize
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The own notifier is current only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches this screen to it; the previous notifier is put
        // back afterwards so other screens keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the swap still reaches onViewChanged, because notifyViewChanged
        // is called on the instance field.
        setContentView(R.layout.activity_initialize);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static ActivityInitialize_.IntentBuilder_ intent(Context context) {
        return new ActivityInitialize_.IntentBuilder_(context);
    }

    public static ActivityInitialize_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActivityInitialize_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null when no bean of that class was put; the cast is unchecked, so a bean stored
     * under the wrong class fails only where it is used.
     */
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        initialize();
    }


    @Override
    protected void onValidAuthToken() {
        // Runs the parent logic as a main-thread task with zero delay. After a successful login
        // both onActivityResult and the following onResume reach this, and the isFinishing check
        // in the parent lets only the first task open the main screen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInitialize_.super.onValidAuthToken();
            }
        }
        , 0);
    }

    @Override
    protected void startLoginActivityForResult() {
        // Handed to UiThreadExecutor the same way, so the login screen is started from that task
        // rather than directly inside onResume.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivityInitialize_.super.startLoginActivityForResult();
            }
        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityInitialize_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityInitialize_.class);
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), ActivityInitialize_.class);
            fragmentSupport_ = fragmentSupport;
        }

        /**
         * With a fragment the result goes back to the fragment; with an Activity context
         * ActivityCompat is used with the stored options; any other context gets a plain
         * startActivity, and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
