package br.com.welnolia.common.tracker.network;

import br.com.brirerix.android.welnolia.common.model.AuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adiciona o token de acesso a cada requisição.
 */
public class AuthTokenHeadersInterceptor implements Interceptor {

    private final AuthToken authToken;

    public AuthTokenHeadersInterceptor(AuthToken authToken) {
        this.authToken = authToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Authorization", "Bearer " + authToken.getToken())
                .build());
    }
}
