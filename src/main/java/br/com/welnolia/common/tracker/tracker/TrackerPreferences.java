package br.com.welnolia.common.tracker.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Estado da última restauração ou sincronização do rastreador, no arquivo privado
 * "TrackerPreferences".
 */
public class TrackerPreferences {
    private static final String PREFERENCES_NAME = "TrackerPreferences";

    @NonNull
    private final SharedPreferences preferences;

    public static TrackerPreferences from(Context context) {
        return new TrackerPreferences(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    private TrackerPreferences(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setExecutingTrackerRestore(boolean executingTrackerRestore) {
        preferences.edit().putBoolean("isExecutingTrackerRestore", executingTrackerRestore).apply();
    }

    public void setSyncResult(int syncResult) {
        preferences.edit().putInt("syncResult", syncResult).apply();
    }
}
