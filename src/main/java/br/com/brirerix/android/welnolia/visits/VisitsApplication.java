/*
 * Starts the tracker when the process starts. It then builds a UrlConfig that overrides each
 * server URL only where the build defines a debug value, and hands that UrlConfig to the tracker.
 */
package br.com.brirerix.android.welnolia.visits;

import android.app.Application;

import br.com.welnolia.common.tracker.Config;
import br.com.welnolia.common.tracker.UrlConfig;
import br.com.welnolia.common.tracker.WelnoliaTracker;

/**
 * Inicia o rastreador e, nas builds de debug que os definem, aponta-o para os servidores de teste.
 */
public class VisitsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        WelnoliaTracker.init(this, new Config());

        UrlConfig urlConfig = new UrlConfig();
        // Each null BuildConfig value leaves that URL at the UrlConfig default, so a build that
        // defines none passes a plain default UrlConfig.
        if (BuildConfig.DEBUG_API_URL != null) {
            urlConfig.setApiUrl(BuildConfig.DEBUG_API_URL);
        }
        if (BuildConfig.DEBUG_SERVICE_URL != null) {
            urlConfig.setServiceUrl(BuildConfig.DEBUG_SERVICE_URL);
        }
        if (BuildConfig.DEBUG_LOCATION_SERVICE_URL != null) {
            urlConfig.setLocationServicesUrl(BuildConfig.DEBUG_LOCATION_SERVICE_URL);
        }
        WelnoliaTracker.configUrls(urlConfig);
    }
}
