/* Stand-in for Google Analytics (not served here): a tracker that records nothing. */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    public void enableExceptionReporting(boolean enable) {}
    public void enableAdvertisingIdCollection(boolean enable) {}
    public void enableAutoActivityTracking(boolean enable) {}
    /**
     * Drops the hit, unlike the real Tracker, which sends it to Google Analytics.
     */
    public void send(Map<String, String> hit) {}
}
