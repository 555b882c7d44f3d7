package br.com.brirerix.android.welnolia.visits.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import br.com.brirerix.android.welnolia.visits.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

/**
 * Subclasse iniciável: cria as preferências antes do onCreate de ActivityMain e define o layout.
 */
public final class ActivityMain_ extends ActivityMain {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = new ActivityMainPreferences_(this);
        super.onCreate(savedInstanceState);
        // Os fragmentos adicionados em ActivityMain.onCreate entram nos contêineres deste layout
        // quando a transação executa, depois do onCreate.
        setContentView(R.layout.activity_main);
    }

    public static ActivityMain_.IntentBuilder_ intent(Context context) {
        return new ActivityMain_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ActivityMain_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ActivityMain_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }
}
