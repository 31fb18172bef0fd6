/* Stand-in for Google Mobile Ads (not served here): there are no ads, so every load fails with "no fill". */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
