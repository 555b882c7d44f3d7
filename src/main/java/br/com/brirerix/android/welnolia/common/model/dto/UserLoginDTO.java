package br.com.brirerix.android.welnolia.common.model.dto;

import com.google.gson.annotations.SerializedName;

public class UserLoginDTO {

    public final static String ANDROID_DEVICE = "0";
    public final static String ANDROID_SERVICE = "4";
    public final static String ANDROID_VISITS = "6";
    public final static String ANDROID_ALARM = "7";

    /**
     * Gson writes this field as "username". The getter is getUsername but the setter is setUser.
     */
    @SerializedName("username")
    private String user;
    private String password;
    private String ticket;
    private String registrationId;
    /**
     * Starts as ANDROID_DEVICE, "0". The other constants above are the alternative values.
     */
    private String typeOS = ANDROID_DEVICE;
    private String model;
    /**
     * True unless changed by the setter.
     */
    private boolean welnolia = true;
    private int interval3G;
    private String admin;
    private String imei;

    public String getUsername() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the ticket field, the same value set through setTicket.
     */
    public String getToken() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getTypeOS() {
        return typeOS;
    }

    public void setTypeOS(String typeOS) {
        this.typeOS = typeOS;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isWelnolia() {
        return welnolia;
    }

    public void setWelnolia(boolean welnolia) {
        this.welnolia = welnolia;
    }

    public int getInterval3G() {
        return interval3G;
    }

    public void setInterval3G(int interval3G) {
        this.interval3G = interval3G;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }
}
