/*
 * Runs tracker account work (ticket login, tracker download, tracker registration and push
 * registration id upload) in the background, one queued intent at a time on the IntentService
 * worker thread. The static helpers only build an intent through CommunicationService_ and start
 * it, and the subclass's onHandleIntent then calls the matching package-private method. Each of
 * those methods calls one or more execute* helpers that perform a blocking HTTP call, update local
 * storage through DeviceBLL, AuthBLL, TrackerPreferences or GcmRegistration, and return an
 * ExceptionEnum. The outcome is then announced in-process through the three nested
 * LocalBroadcastManager receivers. Ticket login must succeed first, because the later calls read
 * the stored auth token.
 */
package br.com.welnolia.common.tracker.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.android.welnolia.common.configuration.Configuration;
import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.common.model.Device;
import br.com.brirerix.android.welnolia.common.model.dto.ServiceResponse;
import br.com.brirerix.android.welnolia.common.model.dto.TicketLoginDTO;
import br.com.brirerix.android.welnolia.common.model.dto.TokenResponse;
import br.com.brirerix.android.welnolia.common.model.dto.TrackerDTO;
import br.com.brirerix.android.welnolia.common.model.dto.UserLoginDTO;
import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;
import br.com.brirerix.android.welnolia.common.utils.DateUtils;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.welnolia.common.tracker.auth.Auth;
import br.com.welnolia.common.tracker.bll.AuthBLL;
import br.com.welnolia.common.tracker.bll.DeviceBLL;
import br.com.welnolia.common.tracker.gcm.GcmRegistration;
import br.com.welnolia.common.tracker.network.ApiBuilder;
import br.com.welnolia.common.tracker.network.IApi;
import br.com.welnolia.common.tracker.network.IServices;
import br.com.welnolia.common.tracker.network.ServicesBuilder;
import br.com.welnolia.common.tracker.network.TypedServiceResult;
import br.com.welnolia.common.tracker.tracker.TrackerDevice;
import br.com.welnolia.common.tracker.tracker.TrackerPreferences;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CommunicationService extends IntentService {

	/**
	 * Both URLs are read once per service instance in onCreate; only executeTicketLogin and
	 * executeRegisterTrackerOnServer use these fields, while the other helpers read Configuration
	 * again into local variables of the same name.
	 */
	private String baseApiURL;
	private String baseServiceURL;

	/**
	 * Same as the overload below with a null purpose, which leaves TrackerDTO.purpose unset.
	 */
	@Deprecated
	public static void ticketLogin(Context context, String ticket, String loginAppId, String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval) {
		ticketLogin(context, ticket, loginAppId, trackerName, trackerPassword, phoneNumber, trackingInterval, null);
	}

	@Deprecated
	public static void ticketLogin(Context context, String ticket, String loginAppId, String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval, String purpose) {
		// Returns right after queuing the intent; the login runs later on the worker thread and
		// its result arrives only through LoginResultReceiver.
		CommunicationService_.intent(context)
				.ticketLogin(ticket, loginAppId, trackerName, trackerPassword, phoneNumber, trackingInterval, purpose).start();
	}

	/**
	 * Like the other static helpers, this only enqueues an action, so callers must listen on
	 * TrackerSyncReceiver to learn the result.
	 */
	public static void restoreTracker(Context context) {
		CommunicationService_.intent(context).restoreTracker().start();
	}
	
	public static void registerTrackerOnServer(Context context, String name, String password, String phone, Integer trackingInterval) {
		CommunicationService_.intent(context).registerTrackerOnServer(name, password, phone, trackingInterval).start();
	}

	public static void syncDownTrackerInfo(Context context) {
		CommunicationService_.intent(context).syncDownTrackerInfo().start();
	}
	
	public static void sendRegistrationId(Context context) {
		CommunicationService_.intent(context).sendRegistrationId().start();
	}
	
	public CommunicationService() {
		super("CommunicationService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		baseServiceURL = Configuration.getBaseServiceURL();
		baseApiURL = Configuration.getAPIURL();
	}
	/**
	 * Runs before the action dispatch in the subclass, so every handled intent doubles as a retry
	 * point for an unsent registration id.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Resend the GCM registration id while the server has not received it yet
		if (GcmRegistration.isRegistered(this)) {
			// The current action is excluded so that handling a send does not queue a second send
			// behind itself; sendRegistrationId(this) here is the static helper, which adds a new
			// intent to the queue rather than sending inline.
			if (!(GcmRegistration.isSentToServer(this) || CommunicationService_.ACTION_SEND_REGISTRATION_ID.equals(intent.getAction())) ) {
				sendRegistrationId(this);
			}
		}
	}
	
	/**
	 * Chains three steps and stops at the first failure: login stores a token, sync by device id
	 * downloads any tracker already bound to this device, and registration runs only if none was
	 * found locally afterwards.
	 */
	@Deprecated
	void ticketLogin(String ticket, String loginAppId, String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval, String purpose) {

		ExceptionEnum ee = executeTicketLogin(ticket, loginAppId);

		if (ee == ExceptionEnum.SUCCESS) {

			ee = executeSyncDownTrackerInfoByIMEI();

		}

		// trackerDeviceExists is checked after the IMEI sync, so a tracker the server already
		// knows is saved rather than registered twice.
		if (ee == ExceptionEnum.SUCCESS && !trackerDeviceExists()) {
			ee = executeRegisterTrackerOnServer(trackerName, trackerPassword, phoneNumber, trackingInterval, purpose);
		}

		if (ee != ExceptionEnum.SUCCESS) {

			TrackerDevice.handleExceptionEnum(this, ee);

		}

		// Runs even when login failed; the queued send then does nothing unless a token and a GCM
		// registration both exist.
		sendRegistrationId(this);
		LoginResultReceiver.broadcastResult(this, ee);

	}
	
	/**
	 * The executing-restore flag is set before the call and cleared in finally, so it is reset
	 * even if the sync throws.
	 */
	void restoreTracker() {

		TrackerPreferences preferences = TrackerPreferences.from(this);
		preferences.setExecutingTrackerRestore(true);

		// Starting at COMMUNICATION_ERROR means an unchecked exception from the sync still leaves
		// that code in preferences and in the broadcast.
		ExceptionEnum ee = ExceptionEnum.COMMUNICATION_ERROR;

		try {
			ee = executeSyncDownTrackerInfoByIMEI();
			if (ee != ExceptionEnum.SUCCESS) {
				TrackerDevice.handleExceptionEnum(this, ee);
			}
		} finally {
			preferences.setSyncResult(ee.getCode());
			preferences.setExecutingTrackerRestore(false);
			TrackerSyncReceiver.broadcastResult(this, ee);
		}

	}

	/**
	 * Uses the same executing-restore flag and TrackerSyncReceiver broadcast as restoreTracker, so
	 * listeners cannot tell registration and restore apart by the action.
	 */
	void registerTrackerOnServer(String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval) {

		TrackerPreferences preferences = TrackerPreferences.from(this);
		preferences.setExecutingTrackerRestore(true);

		ExceptionEnum ee = ExceptionEnum.COMMUNICATION_ERROR;

		try {
			ee = executeRegisterTrackerOnServer(trackerName, trackerPassword, phoneNumber, trackingInterval);
			if (ee != ExceptionEnum.SUCCESS) {
				TrackerDevice.handleExceptionEnum(this, ee);
			}
		} finally {
			preferences.setSyncResult(ee.getCode());
			preferences.setExecutingTrackerRestore(false);
			TrackerSyncReceiver.broadcastResult(this, ee);
		}

	}

	/**
	 * Refreshes the tracker already stored locally by its server id; with no stored tracker it
	 * reports TRACKER_NOT_FOUND without a network call.
	 */
	void syncDownTrackerInfo() {

		TrackerPreferences preferences = TrackerPreferences.from(this);
		preferences.setExecutingTrackerRestore(true);

		ExceptionEnum ee = ExceptionEnum.COMMUNICATION_ERROR;

		try {
			ee = executeSyncDownTrackerInfoByID();
			if (ee != ExceptionEnum.SUCCESS) {
				TrackerDevice.handleExceptionEnum(this, ee);
			}
		} finally {
			preferences.setSyncResult(ee.getCode());
			preferences.setExecutingTrackerRestore(false);
			TrackerSyncReceiver.broadcastResult(this, ee);
		}

	}

	/**
	 * Does nothing without both an auth token and a GCM registration id, so it is safe to call
	 * before login.
	 */
	void sendRegistrationId() {
		
		if (hasValidLogin() && GcmRegistration.isRegistered(this)) {
			
			ExceptionEnum ee = executeSendRegistrationId();
			if (ee == ExceptionEnum.SUCCESS) {
				GcmRegistration.setSentToServer(this, true);
			} else {
				// When TrackerDevice.handleExceptionEnum returns false, the sent flag is cleared,
				// so the check in onHandleIntent queues another attempt on a later intent.
				if (!TrackerDevice.handleExceptionEnum(this, ee)) {
					GcmRegistration.setSentToServer(this, false);
				}
			}
			
		}
		
	}

	/**************************************************************************************************
	 * Methods
	 */
	
	private boolean hasValidLogin() {
		return Auth.getAuthToken(this) != null;
	}
	
	private boolean trackerDeviceExists() {
		return DeviceBLL.getTrackerDevice(this) != null;
	}

	/**
	 * Maps the HTTP outcome to an ExceptionEnum: 2xx stores the access token, 5xx gives
	 * GENERIC_ERROR, and 4xx is decided by the "error" field of the JSON error body. For example,
	 * a 403 with {"error":"user_blocked"} returns USER_IS_BLOCKED.
	 */
	private ExceptionEnum executeTicketLogin(String ticket, String loginAppId) {

		String deviceId = SystemUtils.getDeviceId(this);

		TicketLoginDTO loginData = new TicketLoginDTO();
		loginData.ticket = ticket;
		loginData.installation_id = deviceId;
		loginData.application_id = loginAppId;

		IApi ticketLoginService = new ApiBuilder().baseUrl(baseApiURL).build();

		Response<TokenResponse> response;
		try {
			// execute() blocks, which is acceptable only because this runs on the IntentService
			// worker thread.
			response = ticketLoginService.ticketLogin(loginData).execute();
		} catch (IOException ioe) {
			return ExceptionEnum.COMMUNICATION_ERROR;
		}

		if (response.isSuccessful()) {

			TokenResponse responseBody = response.body();
			AuthToken authToken = new AuthToken();
			authToken.setToken(responseBody.access_token);

			// Later calls read this token through Auth.getAuthToken, so the remaining steps of
			// ticketLogin depend on this insert.
			AuthBLL.insertAuthDevice(this, authToken);

			return ExceptionEnum.SUCCESS;

		} else {

			if (response.code() >= 500) {

				return ExceptionEnum.GENERIC_ERROR;

			} else if (response.code() >= 400) {

				try {

					JSONObject jsonObject = new JSONObject(response.errorBody().string());

					String error = jsonObject.getString("error");

					// An "error" value not listed here leaves the switch and falls through to the
					// final COMMUNICATION_ERROR, as do 1xx and 3xx codes.
					switch (error) {
						case "invalid_credentials":
							return ExceptionEnum.LOGIN_ERROR;
						case "user_app_not_allowed":
							return ExceptionEnum.LOGIN_ERROR_NOT_ALLOWED_APP;
						case "user_blocked":
							return ExceptionEnum.USER_IS_BLOCKED;
					}

				} catch (JSONException jsone) {

					return ExceptionEnum.COMMUNICATION_ERROR;

				} catch (IOException e) {

					return ExceptionEnum.COMMUNICATION_ERROR;

				}

			}

		}

		return ExceptionEnum.COMMUNICATION_ERROR;
	}

	/**
	 * Looks the tracker up by this device's id. A returned tracker overwrites the local one, while
	 * an empty result deletes a local tracker if there is one. TrackerChangedReceiver fires only
	 * when local data changed.
	 */
	private ExceptionEnum executeSyncDownTrackerInfoByIMEI() {

		AuthToken authToken = Auth.getAuthToken(this);

		String deviceId = SystemUtils.getDeviceId(this);

		String baseServiceURL = Configuration.getBaseServiceURL();

		IServices servicesWS = new ServicesBuilder().baseUrl(baseServiceURL)
				.authToken(authToken)
				.build();

		Call<ServiceResponse<TrackerDTO>> resultCall = servicesWS.getTrackerInfoByImei(deviceId);
		TypedServiceResult<TrackerDTO> serviceResult = TypedServiceResult.executeServicesCall(resultCall);

		if (serviceResult.isSuccessful) {

			Device downloadedDevice = null;
			if (serviceResult.value != null) {
				downloadedDevice = serviceResult.value.toDevice();
			}

			// Read before the save so the removal check below sees the state from before this
			// sync.
			Device deviceInDatabase = DeviceBLL.getTrackerDevice(this);

			if (downloadedDevice != null) {
				DeviceBLL.save(this, downloadedDevice);
				TrackerChangedReceiver.broadcastTrackerChanged(this);
			}

			if (downloadedDevice == null && deviceInDatabase != null) {
				DeviceBLL.remove(this);
				TrackerChangedReceiver.broadcastTrackerChanged(this);
			}

		}

		return serviceResult.exceptionEnum;

	}

	/**
	 * Same save-or-remove rule as the IMEI sync, keyed by the stored trackerId; the early return
	 * guarantees a local tracker exists, so an empty result always removes it.
	 */
	private ExceptionEnum executeSyncDownTrackerInfoByID() {

		Device deviceInDatabase = DeviceBLL.getTrackerDevice(this);

		if (deviceInDatabase == null) {
			return ExceptionEnum.TRACKER_NOT_FOUND;
		}

		AuthToken authToken = Auth.getAuthToken(this);

		String baseServiceURL = Configuration.getBaseServiceURL();

		IServices servicesWS = new ServicesBuilder().baseUrl(baseServiceURL)
				.authToken(authToken)
				.build();

		Call<ServiceResponse<TrackerDTO>> resultCall = servicesWS.getTrackerInfoById(deviceInDatabase.getTrackerId());
		TypedServiceResult<TrackerDTO> serviceResult = TypedServiceResult.executeServicesCall(resultCall);

		if (serviceResult.isSuccessful) {

			if (serviceResult.value != null) {
				Device downloadedDevice = serviceResult.value.toDevice();
				DeviceBLL.save(this, downloadedDevice);
				TrackerChangedReceiver.broadcastTrackerChanged(this);
			}

			if (serviceResult.value == null) {
				DeviceBLL.remove(this);
				TrackerChangedReceiver.broadcastTrackerChanged(this);
			}

		}

		return serviceResult.exceptionEnum;

	}

	private ExceptionEnum executeRegisterTrackerOnServer(String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval) {
		return executeRegisterTrackerOnServer(trackerName, trackerPassword, phoneNumber, trackingInterval, null);
	}

	/**
	 * Sends the tracker details together with this device id and its current time zone offset,
	 * then creates the local tracker under the id the server assigns.
	 */
	private ExceptionEnum executeRegisterTrackerOnServer(String trackerName, String trackerPassword, String phoneNumber, Integer trackingInterval, String purpose) {

		AuthToken authToken = Auth.getAuthToken(this);

		IServices servicesWS = new ServicesBuilder().baseUrl(baseServiceURL)
				.authToken(authToken)
				.build();

		String deviceId = SystemUtils.getDeviceId(this);

		int timeZoneOffset = DateUtils.getTimeZoneOffset();

		TrackerDTO data = new TrackerDTO();
		data.name = trackerName;
		data.password = trackerPassword;
		data.phoneNumber = phoneNumber;
		data.trackingInterval = trackingInterval;
		data.IMEI = deviceId;
		data.timeZone = timeZoneOffset;
		if (purpose != null) {
			data.purpose = purpose;
		}

		Call<ServiceResponse<Integer>> resultCall = servicesWS.saveTrackerInfo(data);
		TypedServiceResult<Integer> serviceResult = TypedServiceResult.executeServicesCall(resultCall);

		if (serviceResult.isSuccessful) {

			// A successful call with no id is treated as TRACKER_NOT_FOUND, and nothing is created
			// locally.
			if (serviceResult.value == null) {
				return ExceptionEnum.TRACKER_NOT_FOUND;
			}

			// The Integer id from the response is unboxed and widened to long for
			// TrackerDevice.createTracker.
			long trackerId = serviceResult.value;
			TrackerDevice.createTracker(this, trackerId, trackerName, trackerPassword, phoneNumber, trackingInterval, deviceId, timeZoneOffset);
			Log.i("APP: ", "Criando rastreador com trackerId:" + trackerId);

		}

		return serviceResult.exceptionEnum;

	}

	/**
	 * Uploads the GCM registration id with device model, maker and OS version as headers. The
	 * AuthToken the server returns is not used; only the result code is passed back.
	 */
	private ExceptionEnum executeSendRegistrationId() {

		AuthToken authToken = Auth.getAuthToken(this);
		String registrationId = GcmRegistration.getRegistrationId(this);

		UserLoginDTO loginData = new UserLoginDTO();
		loginData.setTypeOS(UserLoginDTO.ANDROID_VISITS);
		loginData.setRegistrationId(registrationId);

		String baseServiceURL = Configuration.getBaseServiceURL();

		IServices servicesWS = new ServicesBuilder().baseUrl(baseServiceURL).authToken(authToken).build();

		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Model", Build.MODEL);
		headers.put("X-Brand", Build.MANUFACTURER);
		headers.put("X-System-Name", "Android");
		headers.put("X-System-Version", Build.VERSION.RELEASE);
		// X-App is taken from the stored token, so this call needs a login to have happened.
		headers.put("X-App", authToken.getApp());

		Call<ServiceResponse<AuthToken>> resultCall = servicesWS.authDeviceUpdate(headers, loginData);
		TypedServiceResult<AuthToken> serviceResult = TypedServiceResult.executeServicesCall(resultCall);

		return serviceResult.exceptionEnum;

	}
	
	/**************************************************************************************************
	 * Logica local
	 */
	
	@Deprecated
	public static abstract class LoginResultReceiver extends BroadcastReceiver {

		/**
		 * Abstract so that each caller supplies onReceive; the register and unregister helpers use
		 * the same LocalBroadcastManager instance, so delivery stays within this app process.
		 */
		public static final String TAG = "CommunicationService.LoginResultReceiver";

		public static final String ACTION_LOGIN_RESULT = "br.com.welnolia.CommunicationService.ACTION_LOGIN_RESULT";

		public static final String EXTRA_RESULT = "result";

		public static void broadcastResult(Context context, ExceptionEnum result) {

			Log.d(TAG, "Broadcasting Intent(" + ACTION_LOGIN_RESULT + ")");

			Intent intent = new Intent(ACTION_LOGIN_RESULT);
			// The enum is stored as a Serializable extra and getResult casts it back, so sender
			// and receiver must both use this key.
			intent.putExtra(EXTRA_RESULT, result);

			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.sendBroadcast(intent);

		}

		public ExceptionEnum getResult(Intent intent) {
			return (ExceptionEnum) intent.getSerializableExtra(EXTRA_RESULT);
		}

		public void registerLocalBroadcast(Context context) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.registerReceiver(this, new IntentFilter(ACTION_LOGIN_RESULT));
		}

		public void unregisterLocalBroadcast(Context context) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.unregisterReceiver(this);
		}

	}

	/**
	 * Receives the result of restoreTracker, registerTrackerOnServer and syncDownTrackerInfo, each
	 * sent from a finally block, so one broadcast follows every such run.
	 */
	public static abstract class TrackerSyncReceiver extends BroadcastReceiver {

		public static final String TAG = "CommunicationService.TrackerSyncReceiver";

		public static final String ACTION_TRACKER_SYNC_RESULT = "br.com.welnolia.CommunicationService.ACTION_TRACKER_SYNC_RESULT";

		public static final String EXTRA_RESULT = "result";

		public static void broadcastResult(Context context, ExceptionEnum result) {

			Log.d(TAG, "Broadcasting Intent(" + ACTION_TRACKER_SYNC_RESULT + ")");

			Intent intent = new Intent(ACTION_TRACKER_SYNC_RESULT);
			intent.putExtra(EXTRA_RESULT, result);

			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.sendBroadcast(intent);

		}

		public ExceptionEnum getResult(Intent intent) {
			return (ExceptionEnum) intent.getSerializableExtra(EXTRA_RESULT);
		}

		public void registerLocalBroadcast(Context context) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.registerReceiver(this, new IntentFilter(ACTION_TRACKER_SYNC_RESULT));
		}

		public void unregisterLocalBroadcast(Context context) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.unregisterReceiver(this);
		}

	}

	/**
	 * Carries no extras; receivers must reload the tracker through DeviceBLL to see what changed,
	 * including a removal.
	 */
	public static abstract class TrackerChangedReceiver extends BroadcastReceiver {

		public static final String TAG = "CommunicationService.TrackerChangedReceiver";

		public static final String ACTION_TRACKER_CHANGED = "br.com.welnolia.CommunicationService.ACTION_TRACKER_CHANGED";

		public static void broadcastTrackerChanged(Context context) {

			Log.d(TAG, "Broadcasting Intent(" + ACTION_TRACKER_CHANGED + ")");

			Intent intent = new Intent(ACTION_TRACKER_CHANGED);

			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.sendBroadcast(intent);

		}

		public void registerLocalBroadcast(Context context) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.registerReceiver(this, new IntentFilter(ACTION_TRACKER_CHANGED));
		}

		public void unregisterLocalBroadcast(Context context) {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.unregisterReceiver(this);
		}

	}

}
