package br.com.welnolia.common.tracker.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class LocationDao {

    @Query("SELECT COUNT(*) FROM TrackerLocation")
    public abstract int getCountLocationsToSync();

    /**
     * As mais antigas primeiro, na ordem em que serão enviadas.
     */
    @Query("SELECT * FROM TrackerLocation ORDER BY time, id LIMIT :limit")
    public abstract List<TrackerLocation> getLocationsToSync(int limit);

    @Query("DELETE FROM TrackerLocation WHERE id IN (SELECT id FROM TrackerLocation ORDER BY time, id LIMIT :count)")
    public abstract int deleteOldestLocations(int count);

    @Query("DELETE FROM TrackerLocation WHERE id IN (:ids)")
    public abstract int deleteSynchronizedLocations(long[] ids);

    @Insert
    abstract long insertLocation(TrackerLocation location);

    /**
     * Insere a posição e guarda nela o id gerado.
     */
    public void insert(TrackerLocation location) {
        location.id = insertLocation(location);
    }
}
