// Stand-in for Google Play services location (a device service that can't run here).
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
