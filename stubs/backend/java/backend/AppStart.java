// The app's start in its host, Robolectric (no device or emulator here): starts the stub backend on
// a loopback port, points the app at it and opens the manifest's launcher activity, printing each
// screen that opens and its texts. Run with the README's start command.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.welnolia.common.tracker.UrlConfig;
import br.com.welnolia.common.tracker.WelnoliaTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubBackend backend = new StubBackend().start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            WelnoliaTracker.configUrls(new UrlConfig().setApiUrl(backend.apiUrl())
                    .setServiceUrl(backend.serviceUrl()).setLocationServicesUrl(backend.locationServicesUrl()));
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("Tela aberta: " + screen.getName());
                printTexts(activity.getWindow().getDecorView());
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
