/* Stand-in for Google Play services location (not served here; it needs Play services): a plain stand-in on android.location.LocationManager. */
package com.google.android.gms.common.api;

/** The stand-in's calls finish at once, so the result is ready when the callback is set. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) { this.result = result; }

    public void setResultCallback(ResultCallback<? super R> callback) { callback.onResult(result); }
}
