package br.com.brirerix.android.welnolia.common.model.dto;

import br.com.brirerix.android.welnolia.common.model.Device;

public class TrackerDTO
{
    public String name;
    public String password;
    public String phoneNumber;

    public String IMEI;
    /**
     * Defaults to 6 unless overwritten.
     */
    public long modelId = 6;
    public String purpose;
    public final TrackerClass trackerClass = new TrackerClass();

    public int trackingInterval;
    /**
     * -1 is the value when no tracker id was set.
     */
    public long trackerId = -1;
    public int timeZone;

    /**
     * Only some fields are copied: modelId, purpose and trackerClass are not carried to the
     * Device.
     */
    public Device toDevice(){
        Device device = new Device();

        device.setName(name);
        device.setPassword(password);
        device.setPhoneNumber(phoneNumber);
        device.setIMEI(IMEI);
        device.setTrackingInterval(trackingInterval);
        device.setTrackerId(trackerId);
        device.setTimeZone(timeZone);

        return device;
    }

    public  class TrackerClass
    {
        /**
         * Always 99; the private constructor means only TrackerDTO creates this object.
         */
        public final long id = 99;

        private TrackerClass() {
        }
    }
}
