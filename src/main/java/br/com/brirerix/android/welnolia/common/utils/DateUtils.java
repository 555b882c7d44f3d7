/*
 * Reads the default time zone's offset at the current instant.
 */
package br.com.brirerix.android.welnolia.common.utils;

import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static int getTimeZoneOffset() {
        int offsetInMillis = TimeZone.getDefault().getOffset(new Date().getTime());
        // Integer division truncates toward zero: 19800000 ms (5.5 h) gives 5.
        return (offsetInMillis / (60 * 60 * 1000));
    }

    public static Date toUtc(Date date) {
        long offset = TimeZone.getDefault().getOffset(new Date().getTime());
        return new Date(date.getTime() - offset);
    }
}
