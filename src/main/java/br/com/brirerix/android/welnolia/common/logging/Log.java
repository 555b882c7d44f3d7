package br.com.brirerix.android.welnolia.common.logging;

import timber.log.Timber;

/**
 * Static wrappers that set a one-shot Timber tag before each call, so every planted tree receives
 * the same tag.
 */
public class Log {

    public static final String TAG_APP      = "APP: ";
    public static final String TAG_COMMON   = "COMMON: ";
    public static final String TAG_SYNC     = "SYNC: ";
    public static final String TAG_BLL      = "BLL: ";
    public static final String TAG_SERVICE  = "SERVICE";

    // region Timber-logging
    public static void d(final String tag, final String message) {
        Timber.tag(tag).d(message);
    }

    public static void w(final String tag, final String message) {
        Timber.tag(tag).w(message);
    }

    public static void w(final String tag, final String message, final Throwable t) {
        Timber.tag(tag).w(t, message);
    }

    public static void e(final String tag, final String message) {
        Timber.tag(tag).e(message);
    }

    public static void e(final String tag, final String message, final Throwable t) {
        Timber.tag(tag).e(t, message);
    }

    public static void i(final String tag, final String message) {
        Timber.tag(tag).i(message);
    }

    // endregion
}
