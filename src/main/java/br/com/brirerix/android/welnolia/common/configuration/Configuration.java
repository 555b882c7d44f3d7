/*
 * Holds the tracker configuration in static fields shared by the whole process; the setters
 * replace it, and the three URL getters read from whichever UrlConfig is current.
 */
package br.com.brirerix.android.welnolia.common.configuration;

import br.com.welnolia.common.tracker.Config;
import br.com.welnolia.common.tracker.UrlConfig;

/**
 * Configuração global do rastreador, definida por WelnoliaTracker.config e configUrls.
 */
public class Configuration {

    private static Config config;
    /**
     * Starts as a default UrlConfig, so the URL getters work before any setUrlConfig call; passing
     * null would make them throw.
     */
    private static UrlConfig urlConfig = new UrlConfig();

    public static void setConfig(Config configuration) {
        config = configuration;
    }

    public static void setUrlConfig(UrlConfig configuration) {
        urlConfig = configuration;
    }

    public static String getAPIURL() {
        return urlConfig.getApiUrl();
    }

    public static String getBaseServiceURL() {
        return urlConfig.getServiceUrl();
    }

    public static String getLocationServicesURL() {
        return urlConfig.getLocationServicesUrl();
    }
}
