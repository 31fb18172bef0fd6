/* Stand-in for Google Mobile Ads (not served here): there are no ads, so every load fails with "no fill". */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String id) {}

    public void setAdListener(AdListener l) { listener = l; }

    public void loadAd(AdRequest request) { AdListener.noFill(listener); }

    public boolean isLoaded() { return false; }

    public void show() {}
}
