package br.com.welnolia.common.tracker.network;

import okhttp3.OkHttpClient;

public class OkHttpBuilderIsrgRootCertificateCompat {
    public static OkHttpClient.Builder setupIsgrRootCertificateOnPreNougat(OkHttpClient.Builder client) {
        // Abaixo da API 24 (Nougat) apenas; com minSdk 24 o builder volta sem mudança.
        return client;
    }
}
