package br.com.welnolia.common.tracker.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * Banco local do rastreador: login, rastreador e fila de posições. As telas o consultam na
 * thread principal.
 */
@Database(entities = {Login.class, Tracker.class, TrackerLocation.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class LibDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "welnolia-tracker.db";

    private static volatile LibDatabase instance;

    public static LibDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LibDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), LibDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract LoginDao loginDao();

    public abstract TrackerDao trackerDao();

    public abstract LocationDao locationDao();
}
