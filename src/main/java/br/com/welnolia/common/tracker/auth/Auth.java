/*
 * Static entry points for authentication state: the token comes from AuthBLL, while the
 * login-in-progress flag and the last result come from AuthPreferences. A token counts as valid
 * whenever one is stored, with no further checks, and hasAccount answers the same question.
 */
package br.com.welnolia.common.tracker.auth;

import android.content.Context;

import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;
import br.com.welnolia.common.tracker.bll.AuthBLL;

public class Auth {
    public static AuthToken getAuthToken(Context applicationContext) {
        return AuthBLL.getAuthDevice(applicationContext);
    }

    public static void invalidateAuthToken(Context context) {
        // The token is removed before the broadcast, so receivers that read the state already see
        // no token.
        AuthBLL.invalidateAuthDevice(context);
        AuthorizationErrorReceiver.broadcastAuthorizationError(context);
    }

    public static boolean hasAccount(Context context) {
        return hasValidAuthToken(context);
    }

    public static boolean hasValidAuthToken(Context context) {
        return getAuthToken(context) != null;
    }

    public static boolean isExecutingLogin(Context context) {
        return AuthPreferences.from(context).isExecutingLogin();
    }

    public static ExceptionEnum getAuthorizationResult(Context context) {
        // The stored integer code is turned back into its ExceptionEnum; with nothing stored this
        // is SUCCESS.
        return ExceptionEnum.getExceptionEnum(
                AuthPreferences.from(context).getAuthorizationResult()
        );
    }
}
