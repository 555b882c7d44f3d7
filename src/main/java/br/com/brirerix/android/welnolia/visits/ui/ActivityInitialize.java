package br.com.brirerix.android.welnolia.visits.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import br.com.brirerix.android.welnolia.common.model.AuthToken;
import br.com.brirerix.android.welnolia.visits.ui.main.ActivityMain_;
import br.com.welnolia.common.tracker.auth.Auth;

/**
 * Entry screen: with an auth token it opens the main screen and finishes itself, otherwise it
 * opens login and waits for its result.
 */
public class ActivityInitialize extends AppCompatActivity {

	private static final int REQUEST_LOGIN = 1;

	public void initialize() {
	}

	/**
	 * Validate auth token
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, and a cancelled login has already finished this
		// screen.
		if (isFinishing()) return;

		if (hasValidAuthToken()) {
			onValidAuthToken();
		} else {
			startLoginActivityForResult();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Only the presence of a token counts here; its contents and expiry are not checked.
	 */
	private boolean hasValidAuthToken() {
		AuthToken authToken = Auth.getAuthToken(this);

		return authToken != null;
	}

	/**
	 * Lifecycle overridable methods
	 */

	protected void onValidAuthToken() {
		// A successful login result and the onResume after it both reach this; only the first one
		// opens the main screen.
		if (isFinishing()) return;
		startMainActivity();
		finish();
	}

	/**
	 * Activity Navigation
	 */
	protected void startLoginActivityForResult() {
		ActivityLogin_.intent(this).startForResult(REQUEST_LOGIN);
	}

	private void startMainActivity() {
		ActivityMain_.intent(this).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A result other than OK or CANCELED leaves this screen open, and the next onResume
			// checks the token again.
			case REQUEST_LOGIN: {
				if (resultCode == Activity.RESULT_OK) {
					onValidAuthToken();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					finish();
				}

				break;
			}
		}
	}

}
