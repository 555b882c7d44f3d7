/*
 * Plain mutable holder for the tracker registered on this device, read and written through
 * DeviceBLL; it does no validation, so any field may be null or zero until set.
 */
package br.com.brirerix.android.welnolia.common.model;

/**
 * Rastreador cadastrado neste dispositivo.
 */
public class Device {
    /**
     * Primitive, so an unset tracker id reads as 0 rather than null.
     */
    private long trackerId;
    private String name;
    private String password;
    private String phoneNumber;
    private String IMEI;
    /**
     * Primitive ints as well, so callers cannot tell an unset interval or time zone from 0.
     */
    private int trackingInterval;
    private int timeZone;

    public long getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(long trackerId) {
        this.trackerId = trackerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public int getTrackingInterval() {
        return trackingInterval;
    }

    public void setTrackingInterval(int trackingInterval) {
        this.trackingInterval = trackingInterval;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }
}
