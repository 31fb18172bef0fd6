/* Stand-in for Google Mobile Ads (not served here): there are no ads, so every load fails with "no fill". */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) { super(context); }

    public void destroy() {}
}
