/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.common.api;

public final class Api {
    public Api(String name) {}
}
