/*
 * Wraps a private SharedPreferences store that records whether a ticket login is running and the
 * code of the last authorization result. Each from call builds a new wrapper over the same store,
 * and writes use apply, so they are saved asynchronously but are visible to later reads in the
 * same process.
 */
package br.com.welnolia.common.tracker.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;

public class AuthPreferences {
    private static final String PREFERENCES_NAME = "AuthPreferences";

    @NonNull
    private final SharedPreferences preferences;

    public static AuthPreferences from(Context context) {
        SharedPreferences store = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return new AuthPreferences(store);
    }

    private AuthPreferences(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isExecutingLogin() {
        return preferences.getBoolean("isExecutingLogin", false);
    }

    public void setExecutingLogin(boolean executingLogin) {
        preferences.edit().putBoolean("isExecutingLogin", executingLogin).apply();
    }

    public int getAuthorizationResult() {
        // With no result stored yet, the SUCCESS code is returned.
        return preferences.getInt("authorizationResult", ExceptionEnum.SUCCESS.getCode());
    }

    public void setAuthorizationResult(int authorizationResult) {
        preferences.edit().putInt("authorizationResult", authorizationResult).apply();
    }
}
