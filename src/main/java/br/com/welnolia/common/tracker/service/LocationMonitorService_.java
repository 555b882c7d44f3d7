package br.com.welnolia.common.tracker.service;

import android.app.NotificationManager;
import android.content.Context;

import br.com.brirerix.android.welnolia.common.service.LocationMonitorPreferences_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclasse declarada no manifesto: injeta as preferências e o NotificationManager e chama
 * initialize() antes do onCreate de LocationMonitorService.
 */
public final class LocationMonitorService_ extends LocationMonitorService {

    public static LocationMonitorService_.IntentBuilder_ intent(Context context) {
        return new LocationMonitorService_.IntentBuilder_(context);
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        this.preferences = new LocationMonitorPreferences_(this);
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initialize();
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<LocationMonitorService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LocationMonitorService_.class);
        }
    }
}
