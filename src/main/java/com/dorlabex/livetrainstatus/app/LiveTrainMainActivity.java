/*
 * Shows a screen with a link text, copy and open actions, a back action and a native ad slot
 * filled when the activity is created. onCreate sets the layout, calls loadNativeAd with the
 * native_ad_container placeholder, then wires the listeners. Copy places link_text's current text
 * on the clipboard and confirms with a toast. Open routes through openUrl, which only fires its
 * view intent when an app can handle it. loadNativeAd configures an AdLoader: its loaded callback
 * inflates the small ad layout, fills it via populateAdView and puts it in the placeholder, and
 * its ad listener shows or hides the cv_native_ad card.
 */
package com.dorlabex.livetrainstatus.app;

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

import java.util.List;

public class LiveTrainMainActivity extends BaseActivity {
    /**
     * This field has package-private access, unlike the other fields, so code elsewhere in this
     * package could reach it.
     */
    ImageView backButton;
    private TextView linkText;
    private TextView openText;
    /**
     * Set by the copy click handler on each tap and not read anywhere else in this class.
     */
    private String copiedText;
    private TextView copyText;

    /**
     * Copies one ad's assets into the matching child views of the inflated ad layout, then
     * attaches the ad with setNativeAd. That call comes only after all asset views are registered,
     * so the ad view knows every one of them when the ad is attached.
     */
    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adview)
    {
        VideoController videoController = nativeAd.getVideoController();
        // The override just calls super, so the end of a video causes no extra behaviour here.
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = (MediaView) adview.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adview.findViewById(R.id.ad_image);

        // With video content, the MediaView is registered and the static image is hidden. Without
        // video, the ImageView is registered, the MediaView is hidden, and the first image is set
        // only if the list is not empty. An empty list leaves the image view blank.
        if (videoController.hasVideoContent()) {
            adview.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        }
        else {
            List<NativeAd.Image> list;
            list= nativeAd.getImages();
            adview.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            if (!list.isEmpty()) {
                mainImageView.setImageDrawable(list.get(0).getDrawable());
            }
        }
        // Each id must be present in ad_unit_admob_small. A missing one makes its getter return
        // null, and the cast or setText on it below fails.
        adview.setHeadlineView(adview.findViewById(R.id.ad_headline));
        adview.setBodyView(adview.findViewById(R.id.ad_body));
        adview.setCallToActionView(adview.findViewById(R.id.ad_call_to_action));
        adview.setIconView(adview.findViewById(R.id.ad_app_icon));
        adview.setPriceView(adview.findViewById(R.id.ad_price));
        adview.setStarRatingView(adview.findViewById(R.id.ad_stars));
        adview.setStoreView(adview.findViewById(R.id.ad_store));
        adview.setAdvertiserView(adview.findViewById(R.id.ad_advertiser));

        ((TextView) adview.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adview.getBodyView()).setText(nativeAd.getBody());
        ((Button) adview.getCallToActionView()).setText(nativeAd.getCallToAction());

        // GONE is used for a missing icon or rating and frees the space. INVISIBLE is used for a
        // missing price or store and keeps the slot's space, so the nearby views do not shift.
        if (nativeAd.getIcon() == null) {
            adview.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adview.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adview.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adview.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adview.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adview.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adview.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adview.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adview.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adview.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adview.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adview.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() != null) {
            ((TextView) adview.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        // Because this follows the null check, the advertiser view is GONE in every case, even
        // when a name was set just above.
        adview.getAdvertiserView().setVisibility(View.GONE);
        adview.setNativeAd(nativeAd);

    }

    /**
     * Sends one asynchronous request for a native ad, using the unit id from the
     * admob_native_advance string. The outcome comes back through the loaded callback or the ad
     * listener, not as a return value.
     */
    public void loadNativeAd(final LinearLayout placeholder)
    {
        String ADUNIT_ID=getString(R.string.admob_native_advance);

        AdLoader.Builder adLoader = new AdLoader.Builder(this,ADUNIT_ID);
        adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
            {
                // The layout is inflated without a parent, so it is filled first and attached
                // afterwards. Clearing the placeholder first means a repeated load swaps the old
                // ad out rather than adding a second view.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unit_admob_small, null);
                populateAdView(unifiedNativeAd, adView);
                placeholder.removeAllViews();
                placeholder.addView(adView);
            }

        });

        // Library default video options are passed through the native ad options unchanged.
        VideoOptions videoOptions = new VideoOptions.Builder().build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        adLoader.withNativeAdOptions(adOptions);

        // Both callbacks look up cv_native_ad on the activity, which is a different view from the
        // placeholder. Failure hides that card and logs the numeric error code; success shows it.
        adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                CardView cv_native_ad = (CardView) findViewById(R.id.cv_native_ad);
                cv_native_ad.setVisibility(View.GONE);
                Log.i("dsityadmobnative", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                CardView cv_native_ad = (CardView) findViewById(R.id.cv_native_ad);
                cv_native_ad.setVisibility(View.VISIBLE);
            }
        });

        // The request is sent only here. Until a callback fires, the card keeps whatever
        // visibility the layout gave it.
        adLoader.build().loadAd(new AdRequest.Builder().build());
    }

    public void openUrl(String url)
    {
        // Always opens the fixed live train status page; the argument is not used.
        String liveStatusUrl="https://www.railyatri.in/live-train-status";
        Uri uri = Uri.parse(liveStatusUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // The intent is started only when resolveActivity finds a handler, so a device with no
        // matching app ignores the tap instead of throwing ActivityNotFoundException.
        if(intent.resolveActivity(getPackageManager())!=null)
        {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before any lookup, since loadNativeAd and each findViewById
        // below search this layout.
        setContentView(R.layout.activity_live_train_main);

        loadNativeAd((LinearLayout) findViewById(R.id.native_ad_container));

        openText = (TextView) findViewById(R.id.opentext);
        linkText = (TextView) findViewById(R.id.link_text);

        copyText = (TextView) findViewById(R.id.copy_text);
        copyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read on each tap, so the clipboard receives whatever link_text
                // displays at that moment.
                copiedText = linkText.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setText(copiedText);
                Toast.makeText(LiveTrainMainActivity.this, "Text Copied successfully", Toast.LENGTH_SHORT).show();
            }
        });

        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text read here is passed to openUrl, but that method builds its intent
                // without using it.
                String url=linkText.getText().toString();
                openUrl(url);
            }
        });

        // Tapping back1 ends the activity with finish().
        backButton = (ImageView) findViewById(R.id.back1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
