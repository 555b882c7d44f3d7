package br.com.welnolia.common.tracker.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

@Dao
public abstract class TrackerDao {

    @Query("SELECT * FROM Tracker LIMIT 1")
    public abstract Tracker getTracker();

    @Query("DELETE FROM Tracker")
    public abstract void deleteTracker();

    @Insert
    abstract void insert(Tracker tracker);

    /**
     * Substitui o rastreador guardado.
     */
    @Transaction
    public void saveTracker(Tracker tracker) {
        deleteTracker();
        insert(tracker);
    }
}
