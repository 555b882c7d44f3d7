/*
 * Holds the three base URLs the tracker talks to. Each starts at its public constant and can be
 * overridden through chained setters that return the same instance. WelnoliaTracker.init stores a
 * default instance in Configuration, and configUrls can replace it later.
 */
package br.com.welnolia.common.tracker;

public class UrlConfig {
    public final static String API_URL = "https://api.fleet-service.example";
    public final static String SERVICE_URL ="https://webservices.fleet-service.example/service.svc";
    public final static String LOCATION_SERVICES_URL ="https://locationservices.fleet-service.example/service.svc";

    /**
     * Each field starts at its matching constant, so any URL whose setter is never called keeps
     * its default.
     */
    private String apiUrl = API_URL;
    private String serviceUrl = SERVICE_URL;
    private String locationServicesUrl = LOCATION_SERVICES_URL;

    public UrlConfig setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
        return this;
    }

    public UrlConfig setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
        return this;
    }

    public UrlConfig setLocationServicesUrl(String locationServicesUrl) {
        this.locationServicesUrl = locationServicesUrl;
        return this;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getLocationServicesUrl() {
        return locationServicesUrl;
    }
}
