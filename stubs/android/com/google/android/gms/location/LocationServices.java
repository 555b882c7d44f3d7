// Stand-in for Google Play services location (a device service that can't run here): hands on to
// android.location.LocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
