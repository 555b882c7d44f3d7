/*
 * Typed access to one SharedPreferences file named "LocationMonitorPreferences" that holds a
 * single boolean, tracking. Reads go through tracking() on the helper. Writes go through an editor
 * from edit(), whose tracking() field returns that editor so calls can be chained.
 */
package br.com.brirerix.android.welnolia.common.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Preferências de LocationMonitorPreferences, no arquivo "LocationMonitorPreferences".
 */
public final class LocationMonitorPreferences_ extends SharedPreferencesHelper {

    public LocationMonitorPreferences_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        super(context.getSharedPreferences("LocationMonitorPreferences", 0));
    }

    public LocationMonitorPreferences_.LocationMonitorPreferencesEditor_ edit() {
        return new LocationMonitorPreferences_.LocationMonitorPreferencesEditor_(getSharedPreferences());
    }

    public BooleanPrefField tracking() {
        // An absent key reads as false, so a fresh install starts with tracking off.
        return booleanField("tracking", false);
    }

    public static final class LocationMonitorPreferencesEditor_ extends EditorHelper<LocationMonitorPreferences_.LocationMonitorPreferencesEditor_> {

        LocationMonitorPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<LocationMonitorPreferences_.LocationMonitorPreferencesEditor_> tracking() {
            return booleanField("tracking");
        }
    }
}
