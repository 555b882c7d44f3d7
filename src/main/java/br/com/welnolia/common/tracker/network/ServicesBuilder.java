/*
 * Configures and creates the IServices proxy. The base URL is normalised to end in a slash, and an
 * optional auth token adds a header interceptor. build combines a logged OkHttp client with a Gson
 * converter that applies the compact date pattern, skips the fields GsonExclusionStrategy selects,
 * and writes nulls. build must follow baseUrl, since Retrofit refuses a missing base URL.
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

public class ServicesBuilder {

    private String baseUrl;
    private AuthToken authToken;

    private static final String DATE_FORMAT = "ddMMyyyyHHmmss";

    private final int timeout = 10;
    private final TimeUnit timeoutUnit = TimeUnit.SECONDS;

    private final boolean enableHttpLog = true;
    private final HttpLoggingInterceptor.Level httpLogLevel = HttpLoggingInterceptor.Level.BASIC;

    public ServicesBuilder baseUrl(String baseUrl) {
        // For example, "svc" becomes "svc/", so relative paths such as "SaveTrackerInfo" resolve
        // under it instead of replacing its last segment.
        if (baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = baseUrl + "/";
        }

        return this;
    }

    public ServicesBuilder authToken(final AuthToken authToken) {
        this.authToken = authToken;

        return this;
    }

    public IServices build() {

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
                .build().create(IServices.class);
    }

    private OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(timeout, timeoutUnit);
        if (authToken != null) {
            httpClient.addInterceptor(new AuthTokenHeadersInterceptor(authToken));
        }

        if (enableHttpLog) {
            httpClient.addInterceptor(getHttpLoggingInterecptor());
        }

        // Both hooks run last, on the fully configured builder, just before the client is built.
        OkHttpBuilderTlsCompat.enableTls12OnPreLollipop(httpClient);
        OkHttpBuilderIsrgRootCertificateCompat.setupIsgrRootCertificateOnPreNougat(httpClient);

        return httpClient.build();
    }

    private HttpLoggingInterceptor getHttpLoggingInterecptor() {
        return new HttpLoggingInterceptor(s -> Log.i("HTTP", s))
                .setLevel(httpLogLevel);
    }
}
