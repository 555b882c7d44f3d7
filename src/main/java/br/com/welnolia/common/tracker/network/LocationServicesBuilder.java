/*
 * Produces an ILocationServices proxy through the same chained pattern: set baseUrl and optionally
 * authToken, then call build. build wires an OkHttp client (connect timeout, auth and logging
 * interceptors, compatibility hooks) to Retrofit with a Gson converter. Its Gson, like
 * ServicesBuilder's, reads and writes dates in a compact fixed pattern.
 */
package br.com.welnolia.common.tracker.network;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.model.gson.GsonExclusionStrategy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocationServicesBuilder {

    private String baseUrl;
    private AuthToken authToken;

    /**
     * The pattern is two-digit day and month, four-digit year, then 24-hour hours, minutes and
     * seconds, with no separators and no zone. Client and server must therefore agree on the time
     * zone.
     */
    private static final String DATE_FORMAT = "ddMMyyyyHHmmss";

    private final int timeout = 10;
    private final TimeUnit timeoutUnit = TimeUnit.SECONDS;

    private final boolean enableHttpLog = true;
    private final HttpLoggingInterceptor.Level httpLogLevel = HttpLoggingInterceptor.Level.BASIC;

    public LocationServicesBuilder baseUrl(String baseUrl) {
        if (baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = baseUrl + "/";
        }

        return this;
    }

    public LocationServicesBuilder authToken(final AuthToken authToken) {
        this.authToken = authToken;

        return this;
    }

    public ILocationServices build() {

        OkHttpClient httpClient = buildOkHttpClient();

        final Gson gson = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .setExclusionStrategies(new GsonExclusionStrategy())
                .serializeNulls()
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build().create(ILocationServices.class);
    }

    private OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Only the connect phase is limited to 10 seconds; read and write timeouts keep OkHttp's
        // defaults.
        httpClient.connectTimeout(timeout, timeoutUnit);
        if (authToken != null) {
            httpClient.addInterceptor(new AuthTokenHeadersInterceptor(authToken));
        }

        if (enableHttpLog) {
            httpClient.addInterceptor(getHttpLoggingInterecptor());
        }

        // Return values are ignored, so these hooks must change the builder in place.
        OkHttpBuilderTlsCompat.enableTls12OnPreLollipop(httpClient);
        OkHttpBuilderIsrgRootCertificateCompat.setupIsgrRootCertificateOnPreNougat(httpClient);

        return httpClient.build();
    }

    /**
     * Each log line goes to Log.i under the tag "HTTP". BASIC level writes request and response
     * lines without headers or bodies.
     */
    private HttpLoggingInterceptor getHttpLoggingInterecptor() {
        return new HttpLoggingInterceptor(s -> Log.i("HTTP", s))
                .setLevel(httpLogLevel);
    }
}
