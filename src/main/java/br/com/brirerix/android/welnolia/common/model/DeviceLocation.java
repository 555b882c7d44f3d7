/*
 * Serializable record of one tracker position or event waiting for synchronization. Coordinates
 * and speed are primitives, while accuracy and battery are boxed so that null can mean not
 * reported. getPosition packs the current coordinates into an immutable Position.
 */
package br.com.brirerix.android.welnolia.common.model;

import br.com.brirerix.android.welnolia.common.model.enumerations.EventType;

import java.io.Serializable;
import java.util.Date;

/**
 * Posição ou evento do rastreador, na fila de sincronização.
 */
public class DeviceLocation implements Serializable {
    /**
     * Fixed at 1, so serialized instances stay readable only while field changes keep the
     * serialized form compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private Date collectedTime;
    private double latitude;
    private double longitude;
    private float speed;
    private Float accuracy;
    /**
     * A Byte holds -128 to 127, so a larger battery reading cannot be stored here.
     */
    private Byte battery;
    private EventType event;
    private String eventDescription;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCollectedTime() {
        return collectedTime;
    }

    public void setCollectedTime(Date collectedTime) {
        this.collectedTime = collectedTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a new Position from the current fields on each call, so later setLatitude or
     * setLongitude calls do not change a Position already handed out.
     */
    public Position getPosition() {
        return new Position(latitude, longitude);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Byte getBattery() {
        return battery;
    }

    public void setBattery(Byte battery) {
        this.battery = battery;
    }

    public EventType getEvent() {
        return event;
    }

    public void setEvent(EventType event) {
        this.event = event;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    /**
     * Latitude e longitude de uma posição.
     */
    public static class Position {
        /**
         * Final fields make each Position a fixed snapshot.
         */
        public final double latitude;
        public final double longitude;

        public Position(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
