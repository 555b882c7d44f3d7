package br.com.brirerix.android.welnolia.visits;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;

import br.com.welnolia.common.tracker.UrlConfig;
import br.com.welnolia.common.tracker.WelnoliaTracker;
import br.com.welnolia.common.tracker.data.LibDatabase;

import backend.StubBackend;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import timber.log.Timber;

/**
 * The app as Robolectric starts it (VisitsApplication ran), pointed at a fresh stub backend, with
 * the device's part played here: the battery broadcast, location permission and the services the
 * app starts, run as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected StubBackend backend;
    private final Map<Class<?>, ServiceController<? extends Service>> runningServices = new HashMap<>();

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new StubBackend().start();
        WelnoliaTracker.configUrls(new UrlConfig().setApiUrl(backend.apiUrl())
                .setServiceUrl(backend.serviceUrl()).setLocationServicesUrl(backend.locationServicesUrl()));
        // Workers.init gave WorkManager a thread pool for the workers; run them on the main looper
        // instead, where await() lets them work.
        resetWorkManager();
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void resetStatics() throws Exception {
        backend.stop();
        LibDatabase database = (LibDatabase) setStatic(LibDatabase.class, "instance", null);
        if (database != null) {
            database.close();
        }
        resetWorkManager();
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        ((ArrayList<?>) getStatic(WelnoliaTracker.class, "onTrackingChangeListeners")).clear();
        Timber.uprootAll();
    }

    /** Signs in through the tracker library as the login screen does, and runs its services. */
    protected void signIn(String ticket) {
        br.com.welnolia.common.tracker.service.CommunicationService.ticketLogin(app, ticket, BuildConfig.LOGIN_APP_ID,
                "Equipe Teste", "123456", null, BuildConfig.DEFAULT_TRACKING_INTERVAL, "TEAM");
        runStartedServices();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while WorkManager's threads work. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Runs every service intent the app started, in order: an IntentService handles it and is
     * destroyed; another service keeps running until it stops itself.
     */
    protected void runStartedServices() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = runningServices.get(serviceClass);
                if (controller == null) {
                    controller = Robolectric.buildService(serviceClass, intent).create();
                }
                if (controller.get() instanceof IntentService) {
                    Method handler = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handler.setAccessible(true);
                    handler.invoke(controller.get(), intent);
                    controller.destroy();
                } else {
                    controller.withIntent(intent).startCommand(0, 1);
                    if (shadowOf(controller.get()).isStoppedBySelf()) {
                        controller.destroy();
                        runningServices.remove(serviceClass);
                    } else {
                        runningServices.put(serviceClass, controller);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Makes the active network one of ConnectivityManager's TYPE_* (validated), or none when null,
     * and tells the registered network callbacks, as the system does.
     */
    protected void setNetwork(Integer type) {
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(connectivityManager);
        Network previous = connectivityManager.getActiveNetwork();
        shadow.setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (type != null) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadow.setNetworkCapabilities(network, capabilities);
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
            if (type == null) {
                callback.onLost(previous);
            } else {
                callback.onCapabilitiesChanged(network, capabilities);
            }
        }
        idle();
    }

    protected WorkInfo syncWork() {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("syncLocations").get().get(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Service> T runningService(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = runningServices.get(serviceClass);
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    private static void resetWorkManager() throws Exception {
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        Trackers.setInstance(null);
    }

    private static Object getStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Object previous = getStatic(owner, name);
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
        return previous;
    }
}
