/*
 * Hands the given OkHttp builder back unchanged, applying no TLS settings.
 */
package br.com.welnolia.common.tracker.network;

import okhttp3.OkHttpClient;

public class OkHttpBuilderTlsCompat {
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        return client;
    }
}
