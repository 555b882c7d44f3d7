package br.com.brirerix.android.welnolia.visits.ui.main;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Estado da tela principal (jornada, visita, aviso de hora automática e dicas), no arquivo
 * "ActivityMainPreferences".
 */
public final class ActivityMainPreferences_ extends SharedPreferencesHelper {

    public ActivityMainPreferences_(Context context) {
        super(context.getSharedPreferences("ActivityMainPreferences", 0));
    }

    public BooleanPrefField isAtJourney() {
        return booleanField("isAtJourney", false);
    }

    public BooleanPrefField isVisiting() {
        return booleanField("isVisiting", false);
    }

    /**
     * Verdadeiro enquanto o aviso de hora automática deve ser mostrado.
     */
    public BooleanPrefField shouldUseAutomaticTime() {
        return booleanField("shouldUseAutomaticTime", true);
    }

    public BooleanPrefField dontShowTipsAnymore() {
        return booleanField("dontShowTipsAnymore", false);
    }
}
