package br.com.welnolia.common.tracker.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;

import java.util.Date;

/**
 * Posição ou evento na fila de sincronização.
 */
@Entity
public class TrackerLocation {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public double latitude;
    public double longitude;
    public Date time;
    public float speed;
    public Float accuracy;
    public Byte battery;
    public EventType event;
    public String eventDescription;
}
