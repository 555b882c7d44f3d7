/*
 * Room type converters: dates are stored as epoch milliseconds and event types by constant name,
 * and null passes through unchanged in both directions.
 */
package br.com.welnolia.common.tracker.data;

import androidx.room.TypeConverter;

import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;

import java.util.Date;

/**
 * Datas gravadas em milissegundos e eventos pelo nome.
 */
public class Converters {

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date toDate(Long time) {
        return time == null ? null : new Date(time);
    }

    @TypeConverter
    public static String fromEventType(EventType event) {
        return event == null ? null : event.name();
    }

    @TypeConverter
    public static EventType toEventType(String name) {
        // valueOf throws IllegalArgumentException for a name that is no longer an EventType
        // constant, so renaming a constant breaks reading rows stored under the old name.
        return name == null ? null : EventType.valueOf(name);
    }
}
