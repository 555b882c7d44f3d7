/*
 * Builds a Retrofit client for IApi. baseUrl and authToken are set through chained setters. build
 * then assembles an OkHttp client with a 10-second connect timeout, an optional auth interceptor,
 * request logging and two platform compatibility hooks, and pairs it with a Gson converter that
 * writes nulls. Unlike the other two builders it sets no date format.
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

public class ApiBuilder {
    private String baseUrl;
    private AuthToken authToken;

    private final int timeout = 10;
    private final TimeUnit timeoutUnit = TimeUnit.SECONDS;

    private final boolean enableHttpLog = true;
    private final HttpLoggingInterceptor.Level httpLogLevel = HttpLoggingInterceptor.Level.BASIC;

    public ApiBuilder baseUrl(String baseUrl) {
        // Retrofit resolves relative endpoint paths against the base URL and rejects one whose
        // path lacks a trailing slash, so "api" becomes "api/" while "api/" is kept. A null
        // argument throws here.
        if (baseUrl.endsWith("/")) {
            this.baseUrl = baseUrl;
        } else {
            this.baseUrl = baseUrl + "/";
        }

        return this;
    }

    public ApiBuilder authToken(final AuthToken authToken) {
        this.authToken = authToken;

        return this;
    }

    public IApi build() {

        OkHttpClient httpClient = buildOkHttpClient();

        final Gson gson = new GsonBuilder()
                .setExclusionStrategies(new GsonExclusionStrategy())
                .serializeNulls()
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build().create(IApi.class);
    }

    private OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(timeout, timeoutUnit);
        // Without a token no auth interceptor is added. The logger is added after it, so it sees
        // requests the auth interceptor has already handled.
        if (authToken != null) {
            httpClient.addInterceptor(new AuthTokenHeadersInterceptor(authToken));
        }

        if (enableHttpLog) {
            httpClient.addInterceptor(getHttpLoggingInterecptor());
        }

        OkHttpBuilderTlsCompat.enableTls12OnPreLollipop(httpClient);
        OkHttpBuilderIsrgRootCertificateCompat.setupIsgrRootCertificateOnPreNougat(httpClient);

        return httpClient.build();
    }

    private HttpLoggingInterceptor getHttpLoggingInterecptor() {
        return new HttpLoggingInterceptor(s -> Log.i("HTTP", s))
                .setLevel(httpLogLevel);
    }
}
