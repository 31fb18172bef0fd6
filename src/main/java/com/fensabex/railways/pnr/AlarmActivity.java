/*
 * Hosts a two-tab screen, one tab for setting an alarm and one for history, with a native ad shown
 * above it. The pages come from a RoutePagerAdapter sized by the tab count. onCreate requests
 * location and notification permissions, builds the tabs, starts the ad load and links the tabs
 * and pager in both directions. loadNativeAd requests one unified native ad; when it arrives,
 * populateAdView maps its assets into an inflated layout that replaces the container's contents,
 * while the ad listener shows or hides the surrounding card. Pressing back finishes with
 * RESULT_OK.
 */
package com.fensabex.railways.pnr;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.tabs.TabLayout;
import com.dorlabex.livetrainstatus.app.R;

public class AlarmActivity extends BaseActivity {
    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The video lifecycle callback only forwards onVideoEnd to the base class.
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // Video ads use the media view, other ads show their first image.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            // When the ad has no images, the image view is left as it was.
            if (!nativeAd.getImages().isEmpty()) {
                mainImageView.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Optional assets are hidden when absent. Icon and star rating use GONE, so they free
        // their space, while price and store use INVISIBLE, so the layout keeps their room.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        adView.getAdvertiserView().setVisibility(View.GONE);

        // Registers the view with the ad last, after every asset view has been assigned and
        // filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests a single native ad for the unit id in R.string.admob_native_advance. The result
     * arrives asynchronously through the listeners below.
     */
    public void loadNativeAd(LinearLayout container) {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                      @Override
                      public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                          // Show the ad.
                          UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                  .inflate(R.layout.ad_unit_admob_small, null);
                          // Each loaded ad replaces whatever the container currently holds, so at
                          // most one ad is shown at a time.
                          populateAdView(nativeAd, adView);
                          container.removeAllViews();
                          container.addView(adView);
                      }
                  });

        // Default video options are passed with the native request.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(nativeAdOptionsBuilder.build());

        // These callbacks toggle the card cv_native_ad found in the activity's own layout, not in
        // the container passed in, so that layout must contain both views.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                CardView cv = (CardView) findViewById(R.id.cv_native_ad);
                cv.setVisibility(View.GONE);
                // A failure is only logged with its error code; nothing retries the request.
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CardView cv = (CardView) findViewById(R.id.cv_native_ad);
                cv.setVisibility(View.VISIBLE);
            }
        });

        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Sets RESULT_OK before finishing, so a caller that started this screen for a result gets OK
     * even when the user leaves with back.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.set_alarm));
        // Geofences need the location permission, and the arrival alarm the notification one.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, 0);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Tab order fixes the page positions: the first tab maps to pager item 0 and the second to
        // item 1.
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText(getResources().getString(R.string.text_set_alarm));
        tabLayout.addTab(firstTab);

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText(getResources().getString(R.string.text_history));
        tabLayout.addTab(secondTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        LinearLayout native_ad_container = (LinearLayout) findViewById(R.id.native_ad_container);
        loadNativeAd(native_ad_container);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter receives the tab count, 2 here, so the pager has one page per tab.
        final RoutePagerAdapter adapter = new RoutePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Swipes update the selected tab. The tab listener below does the reverse, moving the
        // pager to the tapped tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Only selection matters here; reselecting or leaving a tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

        });
    }

    /**
     * The remaining lifecycle overrides only call the base class and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
