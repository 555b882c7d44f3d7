package br.com.welnolia.common.tracker.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Rastreador deste dispositivo: uma única linha.
 */
@Entity
public class Tracker {
    @PrimaryKey
    public long trackerId;
    public String name;
    public String password;
    public String phoneNumber;
    public String IMEI;
    public int trackingInterval;
    public int timeZone;

    public Tracker(long trackerId, String name, String password, String phoneNumber, String IMEI, int trackingInterval, int timeZone) {
        this.trackerId = trackerId;
        this.name = name;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.IMEI = IMEI;
        this.trackingInterval = trackingInterval;
        this.timeZone = timeZone;
    }
}
