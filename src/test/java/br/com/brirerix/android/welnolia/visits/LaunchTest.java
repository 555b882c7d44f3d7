package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.brirerix.android.welnolia.visits.ui.ActivityLogin_;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

    private Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        idle();
        return activity;
    }

    @Test
    public void freshInstallOpensTheLogin() throws Exception {
        Activity initialize = launch();

        Intent next = shadowOf(initialize).getNextStartedActivity();
        assertEquals(ActivityLogin_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLoginOpensTheMainScreen() throws Exception {
        signIn("EQUIPE-123");

        Activity initialize = launch();

        Intent next = shadowOf(initialize).getNextStartedActivity();
        assertEquals(ActivityMain_.class.getName(), next.getComponent().getClassName());
        assertEquals(true, initialize.isFinishing());
    }
}
