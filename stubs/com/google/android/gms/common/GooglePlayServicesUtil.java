/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    /** The stand-in's services run on the platform itself, so they are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
