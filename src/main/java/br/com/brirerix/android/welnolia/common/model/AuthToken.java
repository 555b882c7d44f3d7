package br.com.brirerix.android.welnolia.common.model;

/**
 * Token de acesso obtido na API e a versão do app que o utiliza.
 */
public class AuthToken {
    private String token;
    private String app;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }
}
