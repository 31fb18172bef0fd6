/*
 * Screen that shows a native ad card and a link text that the user can copy to the clipboard or
 * open in another app. onCreate starts loading the ad into the native_ad_container placeholder,
 * then wires three click handlers. The copy text copies the link's current contents, the open text
 * passes them to openLink as a URI, and the back image finishes the activity. Ad binding works as
 * on the schedule search screen: video ads use the media view, others the first image, and
 * optional assets are hidden when missing.
 */
package com.dorlabex.livetrainstatus.app;

import android.content.Context;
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
import com.fensabex.railways.pnr.BaseActivity;

public class TrainBtwStationActivity extends BaseActivity {
    private TextView linkTextView;
    private TextView copyTextView;
    private TextView openTextView;
    /**
     * Holds the most recently copied text; written only by the copy handler.
     */
    private String copiedText;
    private ImageView backButton;



    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();


        // Only forwards the end-of-video event to the default handling.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Ads with video content use the media view, the others show their first image.
        MediaView nativeAdMedia = adView.findViewById(R.id.ad_media);
        ImageView nativeAdImage = adView.findViewById(R.id.ad_image);
        // Video ads register the media view and hide the image view; other ads do the reverse.
        if (vc.hasVideoContent()) {
            adView.setMediaView(nativeAdMedia);
            nativeAdImage.setVisibility(View.GONE);
        } else {
            adView.setImageView(nativeAdImage);
            nativeAdMedia.setVisibility(View.GONE);
            // The image view stays blank when the ad supplies no images.
            if (!nativeAd.getImages().isEmpty()) {
                NativeAd.Image firstimage =
                        nativeAd.getImages().get(0);
                nativeAdImage.setImageDrawable(firstimage.getDrawable());
            }
        }

        // The asset views are registered first because the getters used below return exactly these
        // views.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // Headline, body and call-to-action texts.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Missing price and store become INVISIBLE and keep their space, while missing icon and
        // rating become GONE.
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

        // Advertiser text is filled when present, but the view is hidden right after in every
        // case.
        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        adView.getAdvertiserView().setVisibility(View.GONE);
        adView.setNativeAd(nativeAd);


    }
    public void loadNativeAd(final LinearLayout placeholder){
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateAdView(unifiedNativeAd, adView);
                // The placeholder is cleared first, so it holds only the newest ad view.
                placeholder.removeAllViews();
                placeholder.addView(adView);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setVideoOptions(videoOptions);
        // Attaches default video options to the native ad request.
        builder.withNativeAdOptions(optionsBuilder.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Handle the failure by logging, altering the UI, and so on.
                CardView cardView = findViewById(R.id.cv_native_ad);
                // On failure the whole card is hidden and the error code is logged.
                cardView.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: "+errorCode);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                CardView cardView = findViewById(R.id.cv_native_ad);
                // A loaded ad makes the card visible.
                cardView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // loadAd returns at once, and the listeners above run later, after onCreate has finished.
        builder.build().loadAd(adRequest);

    }
    public void openLink(String url) {
        // Uri.parse accepts any string, so text without a scheme still reaches the handler check
        // below.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles the URI. An unhandled link
        // then does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_btw_station);
        LinearLayout linearLayout = findViewById(R.id.native_ad_container);
        // The ad callbacks find the card by id when they run, so they do not depend on the fields
        // assigned below.
        loadNativeAd(linearLayout);
        linkTextView = findViewById(R.id.link_text);
        copyTextView = findViewById(R.id.copy_text);
        openTextView = findViewById(R.id.opentext);
        copyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code to copy link text
                copiedText = linkTextView.getText().toString();
                // Uses the older android.text.ClipboardManager, which stores plain text through
                // setText. The cast holds because the clipboard service's manager extends that
                // class.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(copiedText);
                Toast.makeText(TrainBtwStationActivity.this, "Text Copied successfully", Toast.LENGTH_SHORT).show();
            }
        });
        openTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code to open link in browser
                openLink(linkTextView.getText().toString());
            }
        });
        backButton = findViewById(R.id.back1);

        // Set onClick listener for the backButton
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish(); // Go back to the previous activity
            }
        });
    }
}
