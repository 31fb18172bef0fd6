/* Stand-in for Google Mobile Ads (not served here): there are no ads, so every load fails with "no fill". */
package com.google.android.gms.ads;

public final class VideoController {
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {}

    public boolean hasVideoContent() { return false; }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {}
    }
}
