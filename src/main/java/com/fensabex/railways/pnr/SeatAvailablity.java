/*
 * Shows a screen with a link text that can be copied to the clipboard or opened in another app,
 * plus a native ad loaded into a container. onCreate starts the ad load first, then wires the
 * copy, open and back controls. loadNativeAd builds an AdLoader; when an ad arrives,
 * populateNativeAd binds its assets into a freshly inflated ad view, which replaces whatever the
 * container held. The listener shows the ad card on load and hides it on failure.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dorlabex.livetrainstatus.app.R;

public class SeatAvailablity extends BaseActivity {

    ImageView backButton;
    private TextView openText,linkText,copyText;
    private String copiedText;

    /**
     * Chooses video or image for the main media, registers each asset view with the ad view, fills
     * the views from the ad and hides the ones whose assets are missing. It then attaches the ad
     * itself to the finished view.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        VideoController.VideoLifecycleCallbacks vcl = new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        };
        vc.setVideoLifecycleCallbacks(vcl);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);
        // When there is video, the media view is used and the image view is hidden; otherwise the
        // reverse is done.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            // Takes the first image, when the ad has one.
            if (!nativeAd.getImages().isEmpty()) {
                mainImageView.setImageDrawable(((NativeAd.Image) nativeAd.getImages().get(0)).getDrawable());
            }
        }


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

        // The icon view collapses (GONE) when the ad has no icon.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store use INVISIBLE rather than GONE, so their space stays reserved and the
        // layout does not shift when they are missing.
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
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // The advertiser text is filled when present, but the view is then hidden in either case.
        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }
        adView.getAdvertiserView().setVisibility(View.GONE);


        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

    }

    public void loadNativeAd(final LinearLayout frameLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(SeatAvailablity.this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);

                populateNativeAd(nativeAd, adView);
                // Clearing the container first means a later ad replaces the earlier one instead
                // of being stacked below it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();
        adOptions.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptions.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                CardView cv_native_ad = (CardView) findViewById(R.id.cv_native_ad);
                cv_native_ad.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: "+i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CardView cv_native_ad = (CardView) findViewById(R.id.cv_native_ad);
                cv_native_ad.setVisibility(View.VISIBLE);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void openLink(String text)
    {
        // The text is parsed as it stands. When no installed app can handle the resulting view
        // intent, nothing happens, which avoids the exception that startActivity would throw.
        Uri webpage = Uri.parse(text);
        Intent i = new Intent(Intent.ACTION_VIEW,webpage);

        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(i);
        }
    }




    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        finish();
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchtarinwitnclass_new);

        LinearLayout linearLayout = findViewById(R.id.native_ad_container);


        // The ad load starts before the other views are wired; its callbacks arrive later, on the
        // main thread.
        loadNativeAd(linearLayout);
        openText = (TextView) findViewById(R.id.opentext);
        linkText = (TextView)findViewById(R.id.link_text);
        copyText = (TextView)findViewById(R.id.copy_text);

        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current link text is read at click time, so the latest content is what gets
                // copied.
                copiedText = linkText.getText().toString();

                // This is the older text-only clipboard class; setText replaces whatever the
                // clipboard held.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(copiedText);

                Toast.makeText(SeatAvailablity.this, "Text Copied successfully", Toast.LENGTH_SHORT).show();
            }
        });

        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening uses the same link text, interpreted as a URI by openLink.
                openLink(linkText.getText().toString());
            }
        });

        backButton = (ImageView)findViewById(R.id.back1);

        // This button finishes without setting a result, unlike the system back press, which
        // returns RESULT_OK.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeatAvailablity.this.finish();
            }
        });

    }
}
