package br.com.brirerix.android.welnolia.visits;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "br.com.platformtk.visits.midia10";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "midia10";

  public static final int VERSION_CODE = 66;

  public static final String VERSION_NAME = "4.0.0";

  public static final String APP_TYPEOS = "6";

  public static final String LOGIN_APP_ID = "visits:partner";

  public static final int WIFI_SYNC_INTERVAL = 30;

  public static final String DEBUG_API_URL = null;

  public static final String DEBUG_LOCATION_SERVICE_URL = null;

  public static final String DEBUG_SERVICE_URL = null;

  public static final Integer DEFAULT_TRACKING_INTERVAL = 15;

  public static final Boolean HAS_EVENT_DESCRIPTION = true;

  public static final Boolean SHOW_TIPS_ENABLED = false;

}
