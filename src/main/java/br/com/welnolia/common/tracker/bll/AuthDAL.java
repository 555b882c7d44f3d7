/*
 * Stores the device token as a Login row in LibDatabase, reads it back into a new AuthToken, and
 * deletes it; only the token makes the round trip.
 */
package br.com.welnolia.common.tracker.bll;

import android.content.Context;

import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.welnolia.common.tracker.data.LibDatabase;
import br.com.welnolia.common.tracker.data.Login;

class AuthDAL {
    void insertAuthDevice(final Context context, AuthToken authDevice) {
        // User id and name are fixed literals; only the token comes from the caller.
        Login login = new Login(authDevice.getToken(), "userid", "username");
        LibDatabase.getInstance(context).loginDao().saveLogin(login);
    }

    AuthToken getAuthDevice(Context context) {
        Login login = LibDatabase.getInstance(context).loginDao().getLogin();

        // With no saved login this returns null, which AuthBLL passes on to its callers.
        if (login == null) return null;

        AuthToken authDevice = new AuthToken();
        authDevice.setToken(login.token);

        return authDevice;
    }

    void invalidateAuthDevice(Context context) {
        LibDatabase.getInstance(context).loginDao().deleteLogin();
    }
}
