/*
 * Performs ticket login in a background IntentService. The static ticketLogin starts the service
 * through AuthorizationService_, whose onHandleIntent unpacks the extras and calls the
 * package-level ticketLogin. That method marks a login as running, exchanges the ticket for a
 * token through the API, stores the token with AuthBLL, records the result code, clears the flag
 * and broadcasts the result locally through LoginResultReceiver. The base URLs are read from
 * Configuration in onCreate, so they must be configured before the service starts.
 */
package br.com.welnolia.common.tracker.auth;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.android.welnolia.common.configuration.Configuration;
import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.model.dto.TicketLoginDTO;
import br.com.brirerix.android.welnolia.common.model.dto.TokenResponse;
import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.welnolia.common.tracker.bll.AuthBLL;
import br.com.welnolia.common.tracker.network.ApiBuilder;
import br.com.welnolia.common.tracker.network.IApi;
import br.com.welnolia.common.tracker.service.CommunicationService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AuthorizationService extends IntentService {
    private String baseApiURL;
    private String baseServiceURL;

    @SuppressWarnings("WeakerAccess")
    public AuthorizationService() {
        super(AuthorizationService.class.getSimpleName());
    }

    public static void ticketLogin(Context context, String ticket, String loginAppId, boolean isPartnerClient) {
        AuthorizationService_.intent(context).ticketLogin(ticket, loginAppId, isPartnerClient).start();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        baseServiceURL = Configuration.getBaseServiceURL();
        baseApiURL = Configuration.getAPIURL();
    }

    void ticketLogin(String ticket, String loginAppId, boolean isPartnerClient) {
        AuthPreferences preferences = AuthPreferences.from(this);
        preferences.setExecutingLogin(true);

        // Preset so that if executeTicketLogin throws an unchecked exception, the finally block
        // still records and broadcasts a communication error and clears the running flag.
        ExceptionEnum result = ExceptionEnum.COMMUNICATION_ERROR;
        try {
            result = executeTicketLogin(ticket, loginAppId, isPartnerClient);
        } finally {
            preferences.setAuthorizationResult(result.getCode());
            preferences.setExecutingLogin(false);

            // The broadcast follows the preference writes, so a receiver that reads
            // AuthPreferences sees the final result and a cleared flag.
            LoginResultReceiver.broadcastResult(this, result);
        }
        // Runs only when the login call returned normally, whatever its result; an exception from
        // the login skips it.
        CommunicationService.sendRegistrationId(this);
    }

    private ExceptionEnum executeTicketLogin(String ticket, String loginAppId, boolean isPartnerClient) {

        String deviceId = SystemUtils.getDeviceId(this);

        TicketLoginDTO ticketLogin = new TicketLoginDTO();
        ticketLogin.ticket = ticket;
        ticketLogin.installation_id = deviceId;
        ticketLogin.application_id = loginAppId;

        // A new client is built for each login from the URL captured in onCreate.
        IApi api = new ApiBuilder().baseUrl(baseApiURL).build();

        try {
            Response<TokenResponse> response = api.ticketLogin(ticketLogin).execute();
            if (response.isSuccessful()) {
                TokenResponse body = response.body();
                AuthToken authToken = new AuthToken();

                // Only the access token from the response is copied into the stored AuthToken.
                authToken.setToken(body.access_token);
                AuthBLL.insertAuthDevice(this, authToken);

                return ExceptionEnum.SUCCESS;
            }
            // Status mapping: 2xx is success, 5xx is a generic error, and 4xx is decided by the
            // error field of the JSON body; for example a 403 with error user_blocked gives
            // USER_IS_BLOCKED.
            if (response.code() >= 500) {
                return ExceptionEnum.GENERIC_ERROR;
            }
            if (response.code() >= 400) {
                // Unknown error strings fall back to LOGIN_ERROR; a body with no error key throws
                // JSONException, which also yields LOGIN_ERROR.
                String error = new JSONObject(response.errorBody().string()).getString("error");
                switch (error) {
                    case "invalid_credentials":
                        return ExceptionEnum.LOGIN_ERROR;
                    case "user_blocked":
                        return ExceptionEnum.USER_IS_BLOCKED;
                    case "user_app_not_allowed":
                        return ExceptionEnum.LOGIN_ERROR_NOT_ALLOWED_APP;
                    default:
                        return ExceptionEnum.LOGIN_ERROR;
                }
            }
        } catch (IOException e) {
            // Covers network failures and an error body that cannot be read.
            return ExceptionEnum.COMMUNICATION_ERROR;
        } catch (JSONException e) {
            e.printStackTrace();
            return ExceptionEnum.LOGIN_ERROR;
        }

        // Reached for unsuccessful codes below 400, such as redirects.
        return ExceptionEnum.COMMUNICATION_ERROR;
    }

    /**
     * Left empty here; the subclass overrides it to dispatch the login action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Base for components that want the login result: subclasses implement onReceive and call
     * getResult to read the ExceptionEnum, which travels as a Serializable extra.
     */
    abstract public static class LoginResultReceiver extends BroadcastReceiver {

        public static final String TAG = "AuthorizationService.LoginResultReceiver";
        public static final String ACTION_LOGIN_RESULT = "br.com.welnolia.AuthorizationService.ACTION_TRACKER_SYNC_RESULT";
        public static final String EXTRA_RESULT = "result";

        public static void broadcastResult(Context context, ExceptionEnum result) {
            Log.d(TAG, "Broadcasting Intent(" + ACTION_LOGIN_RESULT + ")");

            Intent intent = new Intent(ACTION_LOGIN_RESULT);
            intent.putExtra(EXTRA_RESULT, result);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        public ExceptionEnum getResult(Intent intent) {
            // Returns null when the intent carries no result extra.
            return (ExceptionEnum) intent.getSerializableExtra(EXTRA_RESULT);
        }

        public void registerLocalBroadcast(Context context) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_LOGIN_RESULT));
        }

        public void unregisterLocalBroadcast(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
