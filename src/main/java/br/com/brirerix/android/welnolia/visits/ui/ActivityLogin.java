/*
 * Collects a ticket and an optional tracker name, sends a ticket login through
 * CommunicationService, and reports RESULT_OK or RESULT_CANCELED to the screen that started it.
 * initialize() runs once the views are bound: it shows the progress dialog again when a login was
 * in flight and, on phones below Android Q, asks for the phone-state permission. Login outcomes
 * arrive by local broadcast to loginResultReceiver. They are handled at once when the screen is
 * resumed, or kept until onResume. waitingLogin and rationaleShown carry this state across
 * recreation.
 */
package br.com.brirerix.android.welnolia.visits.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import br.com.brirerix.android.welnolia.common.model.enumerations.ExceptionEnum;
import br.com.brirerix.android.welnolia.common.utils.ConnectionUtils;
import br.com.brirerix.android.welnolia.common.utils.SystemUtils;
import br.com.brirerix.android.welnolia.visits.BuildConfig;
import br.com.brirerix.android.welnolia.visits.R;
import br.com.brirerix.android.welnolia.visits.ui.dialogs.DefaultDialogFragment;
import br.com.brirerix.android.welnolia.visits.utils.ActivityUtils;
import br.com.welnolia.common.tracker.service.CommunicationService;

import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;

public class ActivityLogin extends AppCompatActivity implements DefaultDialogFragment.DialogActionListener {

	private SharedPreferences preferences;

	/**
	 * This field, trackerNameField and ticketLayout stay null until the views are bound.
	 */
	protected EditText ticketField = null;

	protected EditText trackerNameField = null;

	protected TextInputLayout ticketLayout = null;

	/**
	 * True from the moment a login request is sent until a result is handled; initialize() uses it
	 * to show the progress dialog again after recreation.
	 */
	protected boolean waitingLogin = false;

	/**
	 * Once true, later rationale callbacks cancel the permission request and a denial is no longer
	 * retried.
	 */
	protected boolean rationaleShown = false;

	/**
	 * Holds at most one result: a second broadcast arriving while the screen is not resumed
	 * overwrites the first.
	 */
	private ExceptionEnum pendingLoginResult = null;

	private boolean shouldInitializeFieldsAfterViews;

	/**
	 * The canceled result makes the starting screen finish instead of opening this one again.
	 */
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.loginResultReceiver.registerLocalBroadcast(this);

		if (savedInstanceState == null) {
			shouldInitializeFieldsAfterViews = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The progress dialog is dismissed before state is saved so it is not restored by itself;
		// initialize() shows it again from waitingLogin.
		if (ActivityUtils.isShowingProgressDialog(getSupportFragmentManager())) {
			ActivityUtils.dismissProgressDialog(getSupportFragmentManager());
		}

		super.onSaveInstanceState(outState);
	}

	public void initialize() {
		if (waitingLogin) {
			ActivityUtils.showProgressDialog(getSupportFragmentManager(), R.string.login, R.string.login_progress_signing_in);
		}

		PackageManager pm = this.getPackageManager();
		boolean isPhone = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		boolean needCheckPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

		// Example: a device with telephony on API 28 goes on to askPermission; one on API 29 or
		// above, or one without telephony, returns here without asking.
		if (!(isPhone && needCheckPermission)) return;

		askPermission();
	}

	private void askPermission() {

		final PermissionListener permissionListener = new BasePermissionListener() {

			@Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
				// The rationale dialog appears at most once per screen, and rationaleShown
				// survives recreation through saved state. Later calls cancel the request.
				if (!rationaleShown) {
					showRationale(token);
					rationaleShown = true;
				} else {
					token.cancelPermissionRequest();
				}
			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {
				// A denial that is not permanent starts a new request only while the rationale has
				// not been shown, so the retries stop once the user has seen it.
				if (!response.isPermanentlyDenied() && !rationaleShown) {
					askPermission();
				}
			}
		};

		// Each askPermission call builds a fresh listener and a fresh check.
		Dexter.withActivity(this)
			.withPermission(Manifest.permission.READ_PHONE_STATE)
			.withListener(permissionListener)
			.check();
	}

	private void showRationale(PermissionToken token) {
		// The OK button continues the pending request so the system prompt appears; cancelling the
		// dialog cancels the request.
		new AlertDialog.Builder(ActivityLogin.this)
			.setIcon(R.mipmap.ic_launcher)
			.setTitle("Permissão de Telefonia")
			.setMessage("Essa permissão é necessária para acesso ao IMEI." + "\n\n" +
				"O IMEI é um número de identificação que permite identificar esse dispositivo mesmo após uma reinstalação." + "\n\n" +
				"Após o login essa permissão pode ser removida.")
			.setPositiveButton(android.R.string.ok, (dialog, which) -> token.continuePermissionRequest())
			.setOnCancelListener(dialog -> token.cancelPermissionRequest())
			.create()
			.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver stays registered from onCreate to onDestroy; a login result sent while
		// this screen was not resumed waits in pendingLoginResult until now.
		if (pendingLoginResult != null) {
			ExceptionEnum result = pendingLoginResult;
			// Cleared before handling so a later onResume does not handle the same result again.
			pendingLoginResult = null;
			handleLoginResult(result);
		}
	}

	@Override
	protected void onDestroy() {
		this.loginResultReceiver.unregisterLocalBroadcast(this);
		super.onDestroy();
	}

	/**
	 * Runs from the sign-in button. Stops with a dialog when offline, or with an error on the
	 * ticket layout when the ticket is empty; an empty tracker name falls back to the device
	 * model. The outcome arrives later through loginResultReceiver.
	 */
	protected void deviceLogin() {
		if (!ConnectionUtils.isConnected(this)) {
			ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_attention, R.string.message_no_internet_connection);
			return;
		}

		String ticket = ticketField.getText().toString();
		final String trackerName = this.trackerNameField.getText().toString();

		if (TextUtils.isEmpty(ticket)) {
			this.ticketLayout.setError(getString(R.string.error_field_required));
			this.ticketField.requestFocus();
			return;
		}

		// Set before the request so a recreation while waiting shows the progress dialog again.
		waitingLogin = true;
		ActivityUtils.showProgressDialog(getSupportFragmentManager(), R.string.login, R.string.login_progress_signing_in);

		// TODO revisar esse login, pois pode acontecer de vários trackers se registrarem com mesmo id do device
		String trackerPassword = "123456";
		// The app id and the tracking interval come from BuildConfig; the call's outcome is not
		// read here but arrives later through the broadcast.
		CommunicationService.ticketLogin(
			this,
			ticket,
			BuildConfig.LOGIN_APP_ID,
			TextUtils.isEmpty(trackerName) ? SystemUtils.getDeviceModel() : trackerName,
			trackerPassword,
			null,
			BuildConfig.DEFAULT_TRACKING_INTERVAL,
			"TEAM"
		);
	}

	private void closeProgress() {
		// Clearing the flag stops a later recreation from showing the dialog again.
		waitingLogin = false;
		ActivityUtils.dismissProgressDialog(getSupportFragmentManager());
	}

	@Override
	public void onDialogButtonClick(DialogFragment dialogFragment) {
		dialogFragment.dismiss();
	}

	private void handleLoginResult(ExceptionEnum result) {
		// Any result not listed falls to the generic server-error dialog; LOGIN_ERROR puts its
		// error on the ticket field itself, not on ticketLayout as the empty-ticket check does.
		switch (result) {
			case SUCCESS:
				this.onLoginSuccess();
				break;
			case NO_INTERNET_CONNECTION:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_attention, R.string.message_no_internet_connection);
				break;
			case COMMUNICATION_ERROR:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_error, R.string.message_connection_error);
				break;
			case NO_SERVER_RESPONSE:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_error, R.string.message_server_not_responding);
				break;
			case LOGIN_ERROR:
				this.ticketField.setError(getString(R.string.error_incorrect_ticket));
				this.ticketField.requestFocus();
				break;
			case USER_IS_BLOCKED:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_information, R.string.message_user_is_blocked);
				break;
			case USER_IS_INACTIVE:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_information, R.string.message_user_is_inactive);
				break;
			case LOGIN_ERROR_NOT_ALLOWED_APP:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_attention, R.string.message_login_error_not_allowed_app);
				break;
			case DEVICES_LIMIT_FOR_PLAN_REACHED:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_information, R.string.message_max_devices_for_plan);
				break;
			default:
				ActivityUtils.showMessageDialog(getSupportFragmentManager(), R.string.dialog_error, R.string.message_server_error);
				break;
		}

		// Runs for every result, SUCCESS included, after finish() has already been requested.
		this.closeProgress();
	}

	private void onLoginSuccess() {
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

	// ----------------------------------------------------
	// | Receiver
	// ----------------------------------------------------

	private final CommunicationService.LoginResultReceiver loginResultReceiver = new CommunicationService.LoginResultReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ExceptionEnum result = getResult(intent);
			// Example: a result that arrives while the app is in the background is stored and
			// handled in the next onResume, so dialogs and finish() happen only on a resumed
			// screen.
			if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
				handleLoginResult(result);
			} else {
				pendingLoginResult = result;
			}
		}
	};

}
