/*
 * onCreate registers a local-broadcast receiver. On a fresh start only, it also adds two
 * fragments, may show the welcome tips and starts the tracker services. onDestroy unregisters the
 * receiver. The preferences field is read in onCreate, so a subclass must set it before onCreate
 * runs.
 */
package br.com.brirerix.android.welnolia.visits.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.brirerix.android.welnolia.common.logging.Log;
import br.com.brirerix.android.welnolia.visits.BuildConfig;
import br.com.brirerix.android.welnolia.visits.R;
import br.com.brirerix.android.welnolia.visits.ui.ActivityInitialize_;
import br.com.welnolia.common.tracker.WelnoliaTracker;
import br.com.welnolia.common.tracker.auth.AuthorizationErrorReceiver;

/**
 * Tela principal: o status da equipe e as informações do rastreador. Volta ao login quando o token
 * é invalidado. ActivityMain_ define o layout e as preferências.
 */
public class ActivityMain extends AppCompatActivity implements WelcomeDialogFragment.WelcomeTipsListener {

    private static final String WELCOME_DIALOG_TAG = "welcomeDialog";

    protected ActivityMainPreferences_ preferences;

    /**
     * On an authorization error, opens ActivityInitialize_ and finishes this screen, so Back does
     * not return to it.
     */
    private final AuthorizationErrorReceiver authorizationErrorReceiver = new AuthorizationErrorReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(Log.TAG_APP, "Token invalidado, voltando ao login");
            ActivityInitialize_.intent(ActivityMain.this).start();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matched by the unregister in onDestroy.
        authorizationErrorReceiver.registerLocalBroadcast(this);

        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would duplicate them; the tips and the service start are skipped in that case too.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.team_localization_container, FragmentTeamLocalization_.builder().build())
                    .add(R.id.tracker_information_container, FragmentTrackerInformation_.builder().build())
                    .commit();

            // Shown only when the build enables tips and the user has not opted out through
            // dontShowTipsAnymore.
            if (BuildConfig.SHOW_TIPS_ENABLED && !preferences.dontShowTipsAnymore().get()) {
                new WelcomeDialogFragment().show(getSupportFragmentManager(), WELCOME_DIALOG_TAG);
            }

            // Retoma o rastreamento conforme o último estado e sincroniza a fila
            WelnoliaTracker.startServices();
        }
    }

    @Override
    protected void onDestroy() {
        authorizationErrorReceiver.unregisterLocalBroadcast(this);
        super.onDestroy();
    }

    @Override
    public void dontShowTipsAnymore() {
        preferences.dontShowTipsAnymore().put(true);
    }
}
