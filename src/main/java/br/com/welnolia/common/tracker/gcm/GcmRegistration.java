/*
 * Reports the device's Firebase messaging token and keeps a boolean, in a private preferences
 * file, recording whether it was delivered to the server; nothing here resets that flag when the
 * token changes.
 */
package br.com.welnolia.common.tracker.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.brirerix.android.welnolia.common.logging.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public final class GcmRegistration {
  
  private static final String TAG = "GcmRegistration";

  private static final String PROPERTY_SENT_TO_SERVER = "sentToServer";
  private static final String PREFERENCES = "com.google.android.gcm";
  
  /**
   * Context is unused; the token comes from the Firebase singleton and is null until one has been
   * issued.
   */
  public static String getRegistrationId(Context context) {
    return FirebaseInstanceId.getInstance().getToken();
  }
  
  public static boolean isRegistered(Context context) {
    return FirebaseInstanceId.getInstance().getToken() != null;
  }
  
  public static void setSentToServer(Context context, boolean value) {
    SharedPreferences.Editor editor = getGCMPreferences(context).edit();
    editor.putBoolean(PROPERTY_SENT_TO_SERVER, value);
    // commit writes synchronously; a failed write is only logged, leaving the old flag value
    // stored.
    if (!editor.commit()) {
      Log.w(TAG, "editor.commit failed. Change: editor.putBoolean(PROPERTY_SENT_TO_SERVER, value)");
    }
  }
  
  public static boolean isSentToServer(Context context) {
    final SharedPreferences prefs = getGCMPreferences(context);
    // Defaults to false, so a fresh install counts as not yet sent.
    return prefs.getBoolean(PROPERTY_SENT_TO_SERVER, false);
  }
  
  private static SharedPreferences getGCMPreferences(Context context) {
    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
  }
}
